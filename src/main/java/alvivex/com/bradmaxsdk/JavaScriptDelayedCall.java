/*
 * Holds one queued script and its optional result callback until onPageFinished evaluates it.
 */
package alvivex.com.bradmaxsdk;

class JavaScriptDelayedCall {
    public JavaScriptDelayedCall(String script, android.webkit.ValueCallback<String> resultCallback){
        this.script = script;
        this.resultCallback = resultCallback;
    }

    public String script;
    public android.webkit.ValueCallback<String> resultCallback;
}
