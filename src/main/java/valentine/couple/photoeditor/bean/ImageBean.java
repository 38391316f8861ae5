/*
 * Stores a category name, a pip name and an int, each with a getter and setter, without checking
 * any of them.
 */
package valentine.couple.photoeditor.bean;

public class ImageBean {
    String CategoryName,PipName;
    /**
     * imgName holds an int, not a string, and getImgName returns it unchanged.
     */
    int imgName;

    public ImageBean(String categoryName,String pipName, int imgName) {
        CategoryName = categoryName;
        PipName = pipName;
        this.imgName = imgName;
    }

    public int getImgName() {
        return imgName;
    }

    public void setImgName(int imgName) {
        this.imgName = imgName;
    }

    public String getPipName() {
        return PipName;
    }

    public void setPipName(String pipName) {
        PipName = pipName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }
}
