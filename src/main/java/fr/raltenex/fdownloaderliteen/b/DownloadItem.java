package fr.raltenex.fdownloaderliteen.b;

/**
 * One file to download: its url, a title, the file name and its type (0 a photo, anything else a
 * video).
 */
public class DownloadItem {
    public String url;
    public String title;
    public String fileName;
    public int type;

    public DownloadItem(String url, String title, String fileName, int type) {
        this.url = url;
        this.title = title;
        this.fileName = fileName;
        this.type = type;
    }
}
