/*
 * Shows an inflated layout as a pop-up under an anchor view, sized to its content on a transparent
 * background.
 */
package torlaza.pro.erecorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Popup {

    public PopupWindow popup_window;

    public Popup(Context mContext, int popup_layout_id) {

        LayoutInflater layoutInflater
                = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout root's own size parameters are ignored; the WRAP_CONTENT
        // sizes below set the size instead.
        View popupView = layoutInflater.inflate(popup_layout_id, null);

        popup_window = new PopupWindow(popupView);

        popup_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background lets the layout's own drawing show, and on older platform
        // versions a background is needed for outside touches to dismiss the window.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        popup_window.setBackgroundDrawable(colorDrawable);
    }

    /**
     * x and y are offsets from the anchor's bottom-left corner.
     */
    public void show(View anchor, int x, int y) {
        popup_window.setOutsideTouchable(true);//アンカーのビュー以外でタッチした場合に消える
        popup_window.setFocusable(true);//エディットボックスなどのフォーカスを取得する場合には必要
        popup_window.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        popup_window.dismiss();
    }

    /**
     * Returns the inflated view, so callers can find and wire up its child views.
     */
    public View getContentView(){
        return  popup_window.getContentView();
    }

}
