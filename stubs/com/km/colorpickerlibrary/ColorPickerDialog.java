// Stand-in for the maker's colour picker: hands on to ambilwarna's AmbilWarnaDialog.
package com.km.colorpickerlibrary;

import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorPickerDialog {

    public interface OnColorPickerListener {
        void onColorPicked(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    private final AmbilWarnaDialog dialog;

    public ColorPickerDialog(Context context, int color, boolean supportsAlpha,
            final OnColorPickerListener listener) {
        dialog = new AmbilWarnaDialog(context, color, supportsAlpha,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog d, int picked) {
                        listener.onColorPicked(ColorPickerDialog.this, picked);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog d) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                });
    }

    public void show() {
        dialog.show();
    }
}
