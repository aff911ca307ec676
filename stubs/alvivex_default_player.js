/*
 * Stand-in for the video vendor's player script, which can't be had here; it is not the vendor's
 * code. It plays the config's media on an HTML5 <video> and answers only the calls that the loader
 * page and AlvivexPlayer make. Ads, subtitles and DRM are not handled, and no event is faked that
 * the video itself does not give.
 */
(function () {
    var VERSION = 'alvivex-stand-in-1.0';
    // Video element events and the player events that AlvivexPlayer's listeners hear for them.
    var VIDEO_EVENTS = {
        playing: 'VideoEvent.playing',
        pause: 'VideoEvent.paused',
        durationchange: 'VideoEvent.durationChange',
        timeupdate: 'VideoEvent.currentTimeChange',
        ended: 'VideoEvent.complete',
        waiting: 'VideoEvent.bufferingStart',
        canplay: 'VideoEvent.bufferingEnd',
        seeking: 'VideoEvent.seekingStart',
        seeked: 'VideoEvent.seekingEnd'
    };

    var video = null;
    var items = [];
    var index = 0;
    var handlers = {};

    function fire(name, data) {
        var list = handlers[name] || [];
        for (var i = 0; i < list.length; i++) {
            list[i]({type: name, data: data});
        }
    }

    function playbackState() {
        return {currentTime: video.currentTime, duration: video.duration, media: items[index]};
    }

    // Shows item i: its first source, and its first splash image as the poster.
    function show(i) {
        var media = items[i];
        index = i;
        video.poster = media.splashImages && media.splashImages.length ? media.splashImages[0].url : '';
        video.src = media.source && media.source.length ? media.source[0].url : '';
        video.load();
    }

    var api = {
        getVersion: function () {
            return VERSION;
        },
        play: function () {
            video.play();
        },
        pause: function () {
            video.pause();
        },
        playPause: function () {
            if (video.paused) {
                video.play();
            } else {
                video.pause();
            }
        },
        seek: function (seconds) {
            video.currentTime = seconds;
        },
        setVolume: function (volume) {
            video.volume = volume;
        },
        // Fits the video to the page.
        repaint: function () {
            video.style.width = window.innerWidth + 'px';
            video.style.height = window.innerHeight + 'px';
        },
        // AlvivexPlayer.load() defines both window functions.
        toggleFullscreen: function () {
            window.alvivexSetFullscreen(!window.alvivexIsFullscreenEnabled());
        },
        add: function (eventName, fn) {
            (handlers[eventName] = handlers[eventName] || []).push(fn);
        }
    };

    // Creates the player in container and plays config.dataProvider's items in order.
    function create(container, config) {
        items = config.dataProvider || [];
        video = document.createElement('video');
        video.controls = true;
        container.appendChild(video);

        Object.keys(VIDEO_EVENTS).forEach(function (type) {
            video.addEventListener(type, function () {
                fire(VIDEO_EVENTS[type], playbackState());
            });
        });
        video.addEventListener('error', function () {
            fire('VideoEvent.mediaError');
        });
        video.addEventListener('loadedmetadata', function () {
            fire('DataProviderEvent.mediaMetadataData', items[index]);
        });
        video.addEventListener('volumechange', function () {
            fire('ControlEvent.skinVolume', video.volume);
        });
        video.addEventListener('ended', function () {
            if (index + 1 < items.length) {
                show(index + 1);
                video.play();
            }
        });

        api.repaint();
        if (items.length) {
            show(0);
        }
    }

    window.bradmaxplayer = {create: create, modules: {JavascriptApi: api}};
})();
