/*
 * Shows an advert image in a dialog: tapping the image opens AdvertisementActivity with the
 * advert's link, and a separate cancel image dismisses the dialog. The constructor only stores its
 * arguments, and the views are inflated and wired in onCreate.
 */
package app.advert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.view.HomePageViewImageView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AdvertDialog extends Dialog {

    private String imageUrl;
    private String link;
    private String title;
    /**
     * Kept so the image's click handler can start the activity from the caller's context.
     */
    private Context context;
    public AdvertDialog( @NonNull Context context,String imageUrl,String link,String title) {

        super(context);
        this.imageUrl = imageUrl;
        this.context= context;
        this.link =link;
        this.title=title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_advertisement);
        // A transparent window background leaves only the layout's own drawing visible, with no
        // default dialog frame behind it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        HomePageViewImageView imageView = (HomePageViewImageView) findViewById(R.id.id_dialog_image);
        imageView.setImageUrl(imageUrl, App.imageLoader);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // An empty link makes the tap do nothing, and a non-empty link launches the
                // activity without dismissing the dialog.
                if(!link.equals("")) {
                    String newLink = link;
                    // links without a scheme are opened over https
                    if(!link.contains("http")){
                        // The scheme test is a plain substring check, so any link already holding
                        // "http" anywhere, including https ones, passes through unchanged.
                        newLink = "https://" + link;
                    }
                    context.startActivity(new Intent(context, AdvertisementActivity.class)
                            .putExtra("link", newLink)
                            .putExtra("state", "1"));
                }
            }
        });
        ((ImageView) findViewById(R.id.id_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }
}
