package briterix.tuan.cosplaywallpaper;

import java.util.ArrayList;

/**
 * One triple of the link list: the name of its first file, its time ("M/YYYY") and the grid items
 * loaded from its files.
 */
public class ListItemLink {
    private String fileName;
    private String time;
    private ArrayList<GridItem> mGridData = new ArrayList<GridItem>();

    public void addFilename(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void addTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void addLink(GridItem item) {
        mGridData.add(item);
    }

    public ArrayList<GridItem> getmGridData() {
        return mGridData;
    }

    /**
     * The triple's files have loaded once it has received its items.
     */
    public boolean isLoad() {
        return !mGridData.isEmpty();
    }
}
