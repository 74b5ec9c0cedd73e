/*
 * Binds a list of maps to rows showing a name, an address text and an icon bitmap; MainActivity
 * uses it for its wallet spinner. The fixed layout, keys and view ids are handed to SimpleAdapter.
 * However, getView and getDropDownView both route to makeView, which does the binding itself by
 * casting each map value, so SimpleAdapter's own binding is not used for these rows.
 */
package com.quarivik.CMRigMobileETH;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class ImageTextAdapter extends SimpleAdapter {
    LayoutInflater inflater;
    // показываемые поля элемента списка
    public final static String keyForTextInAdapter = "text";
    // показываемое изображение в элементе списка
    public final static String keyForImageInAdapter = "image";
    public final static String keyForNameInAdapter = "name";
    /**
     * The same list passed to super. Each item must hold Strings under "name" and "text" and a
     * Bitmap under "image", because makeView casts to these types.
     */
    private List<? extends Map<String, ?>> dataIn;

    // идентификатор макета для показа пунктов списка
    private static final int layoutId = R.layout.list_item_wallets;
    /**
     * fromKeys and toIds are parallel arrays: the key at an index fills the view at the same
     * index, which the TO_ID_*_INDEX constants pick out.
     */
    private static final String[] fromKeys = {keyForNameInAdapter, keyForTextInAdapter,
            keyForImageInAdapter};
    private static final int[] toIds = {R.id.nameWallet, R.id.weekofday, R.id.icon};
    private static final int TO_ID_NAME_INDEX = 0;
    private static final int TO_ID_TEXT_INDEX = 1;
    private static final int TO_ID_IMAGE_INDEX = 2;
    // значения показа лейаутов в списке
    private static final int TYPE_SHOWN_SELECTION = 0;
    /**
     * makeView receives this type but does not use it, so selection and drop-down rows look the
     * same.
     */
    private static final int TYPE_IN_DROPDOWN = 1;

    public ImageTextAdapter(Context context,
                            List<? extends Map<String, ?>> dataIn) {
        super(context, dataIn, layoutId, fromKeys,
                toIds);

        this.inflater = LayoutInflater.from(context);
        this.dataIn = dataIn;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return makeView(position, convertView, parent, TYPE_IN_DROPDOWN);
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        return makeView(position, convertView, parent, TYPE_SHOWN_SELECTION);
    }

    private View makeView(int position, View convertView,
                          ViewGroup parent, int type) {
        final View retLayout;

        // A recycled convertView is reused as is. Inflating with a null parent means the root
        // layout params of the row layout are not applied.
        if (convertView == null)
            retLayout = inflater.inflate(layoutId, null);
        else
            retLayout = convertView;

        // position indexes dataIn directly, so it must lie within the list given to the
        // constructor. A missing key yields null, which leaves the text empty or clears the image.
        Map<String, ?> item = dataIn.get(position);

        ((TextView) retLayout.findViewById(toIds[TO_ID_NAME_INDEX]))
                .setText((String) item.get(keyForNameInAdapter));

        ((TextView) retLayout.findViewById(toIds[TO_ID_TEXT_INDEX]))
                .setText((String) item.get(keyForTextInAdapter));

        ((ImageView) retLayout.findViewById(toIds[TO_ID_IMAGE_INDEX]))
                .setImageBitmap((Bitmap) item.get(keyForImageInAdapter));

        return retLayout;
    }
}
