/*
 * Builds the barcode widget's RemoteViews and gives the same views to every widget id on each
 * update. buildViews chooses the barcode or a placeholder from the e-invoice binding and labels
 * the light button from the isLit preference. It also attaches two PendingIntents: one opens
 * HomeActivity with isBarcodeWidget=1, and one starts BrightnessService with ACTION_CLICK.
 */
package com.lib.valneria;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.zxing.BarcodeFormat;

import valneria.helper.einvoice.EInvoiceHelper;
import valneria.service.BrightnessService;
import valneria.utils.BitmapUtils;
import valneria.utils.PrefUtils;

/**
 * The mobile-barcode widget: shows the bound e-invoice barcode (CODE_39, as on the barcode
 * screen) and its text, or a hint to bind one. A tap opens the home screen with isBarcodeWidget,
 * which opens the barcode screen; the light button toggles full screen brightness
 * (BrightnessService).
 */
public class WidgetBarcode extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
        }
    }

    public static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetview_barcode);
        String code = EInvoiceHelper.getMobileCode(context);
        if (EInvoiceHelper.isBarcodeBound(context)) {
            // If drawing the 1000x160 CODE_39 bitmap throws, no image is set but the code text
            // below still is.
            try {
                Bitmap bitmap = BitmapUtils.createQrBitmap(code, BarcodeFormat.CODE_39, 1000, 160);
                views.setImageViewBitmap(R.id.widget_barcode_image, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            views.setTextViewText(R.id.widget_barcode_text, code);
        } else {
            views.setImageViewResource(R.id.widget_barcode_image, R.drawable.widget_barcode_empty);
            views.setTextViewText(R.id.widget_barcode_text, context.getString(R.string.widget_barcode_unbound));
        }
        views.setTextViewText(R.id.widget_barcode_light, context.getString(
                PrefUtils.getBoolean(context, "isLit", false) ? R.string.widget_barcode_light_off : R.string.widget_barcode_light_on));

        // FLAG_IMMUTABLE exists from API 23 and Android 12 requires a mutability flag;
        // FLAG_UPDATE_CURRENT lets a rebuilt PendingIntent replace the extras of an existing one.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent open = new Intent(context, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("isBarcodeWidget", 1);
        open.putExtras(bundle);
        // NEW_TASK is needed to start an activity from the widget's non-activity context;
        // CLEAR_TOP brings an existing HomeActivity forward and finishes the screens above it.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.widget_barcode_root, PendingIntent.getActivity(context, 1, open, flags));

        Intent light = new Intent(context, BrightnessService.class);
        light.putExtra("ACTION_CLICK", true);
        // From API 26 a service started from the background must be a foreground service, hence
        // getForegroundService. Request code 2 differs from the open intent's 1, so the two
        // PendingIntents stay separate.
        PendingIntent lightIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 2, light, flags)
                : PendingIntent.getService(context, 2, light, flags);
        views.setOnClickPendingIntent(R.id.widget_barcode_light, lightIntent);
        return views;
    }
}
