// Stand-in for GalleryFinal's picked-photo type (PhotoInfo) under its short name: c() is the
// photo's file path. The picker that makes these is own code (utils.gallery.MyGalleryLib).
package cn.finalteam.galleryfinal.b;

public class b_2 {
    private final String path;

    public b_2(String path) {
        this.path = path;
    }

    public String c() {
        return path;
    }
}
