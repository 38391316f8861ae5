/*
 * Pairs a directory name with a small preview string, and both are stored and returned unchanged
 * through a getter and setter each.
 */
package valentine.couple.photoeditor.bean;

public class Directories {
    String DirName;
    String Smallpreview;

    public Directories(String dirName, String smallpreview) {
        DirName = dirName;
        Smallpreview = smallpreview;
    }

    public String getDirName() {
        return DirName;
    }

    public void setDirName(String dirName) {
        DirName = dirName;
    }

    public String getSmallpreview() {
        return Smallpreview;
    }

    public void setSmallpreview(String smallpreview) {
        Smallpreview = smallpreview;
    }


}
