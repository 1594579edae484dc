package briterix.tuan.cosplaywallpaper;

/**
 * A cached text file: its name in internal storage and its content.
 */
public class FileDownLoadManager {
    public String Name;
    public String Content;

    public FileDownLoadManager(String name, String content) {
        Name = name;
        Content = content;
    }
}
