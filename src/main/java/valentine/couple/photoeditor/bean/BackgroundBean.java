package valentine.couple.photoeditor.bean;

/**
 * One image of the Backgrounds table: its category (also its folder) and its file name.
 */
public class BackgroundBean {
    String CategoryName;
    String ImageName;

    public BackgroundBean(String categoryName, String imageName) {
        CategoryName = categoryName;
        ImageName = imageName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getImageName() {
        return ImageName;
    }
}
