// Stand-in for GalleryFinal's picker result callback cn.finalteam.galleryfinal.GalleryFinal
// .OnHanlderResultCallback (the library's own spelling): onHanlderSuccess(requestCode, photos) on
// success, onHanlderFailure(requestCode, errorMsg) on failure. The picker is own code
// (utils.gallery.MyGalleryLib).
package cn.finalteam.galleryfinal;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private GalleryFinal() {
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
