/*
 * Contract for turning a url into a cache file name.
 */
package zalverio.library.url.naming;

/**
 * 由url生成缓存文件名
 */
public interface FileNamer {

    String getFileName(String url);
}
