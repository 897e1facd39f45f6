// Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served here): the native library loader
// type taken by IjkMediaPlayer.loadLibrariesOnce.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
