// Stand-in for GalleryFinal's picker result callback (OnHanlderResultCallback) under its short
// name: a(requestCode, photos) on success, a(requestCode, errorMsg) on failure.
package cn.finalteam.galleryfinal.d_2;

import java.util.List;

import cn.finalteam.galleryfinal.b.b_2;

public interface a_2 {
    void a(int requestCode, List<b_2> resultList);

    void a(int requestCode, String errorMsg);
}
