// The link parser of the backend stand-in (stubserver.PublishArea serves it as tool/script2.js). The app runs it
// in Rhino (VideoSiteParser, which defines log, getHtmlUrl and the other helpers before it): sniff(link, platform)
// reads a share page of the stand-in's video site (share/video.html?id=...) and answers the video's details as
// JSON; video_uri stays empty for a link it does not know.
function sniff(link, platform) {
    var result = {title: "", uri: link, multiple: false, duration: 0, video_uri: "", video_uri_sd: "",
        video_uri_ed: "", video_uri_hd720: "", video_uri_hd1080: ""};
    var site = /^(https?:\/\/[^\/]+\/)share\/video\.html\?id=[\w-]+/.exec(link);
    if (site) {
        var page = getHtmlUrl(link, null);
        if (page != null) {
            page = String(page);
            var play = /data-play="([^"]+)"/.exec(page);
            var title = /<title>([^<]*)<\/title>/.exec(page);
            var duration = /data-duration="(\d+)"/.exec(page);
            if (play) {
                var uri = play[1].indexOf("http") == 0 ? play[1] : site[1] + play[1];
                result.video_uri = uri;
                result.video_uri_sd = uri;
                result.video_uri_ed = uri;
                result.video_uri_hd720 = uri;
                result.video_uri_hd1080 = uri;
                result.title = title ? title[1] : "";
                result.duration = duration ? parseInt(duration[1], 10) : 0;
            }
        }
    }
    log("sniff " + link + " (" + platform + "): " + (result.video_uri || "unknown link"));
    return JSON.stringify(result);
}
