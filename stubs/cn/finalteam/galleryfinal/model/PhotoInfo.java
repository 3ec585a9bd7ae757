// Stand-in for GalleryFinal's picked-photo type cn.finalteam.galleryfinal.model.PhotoInfo:
// getPhotoPath() is the photo's file path. The picker that makes these is own code
// (utils.gallery.MyGalleryLib).
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    public String getPhotoPath() {
        return path;
    }
}
