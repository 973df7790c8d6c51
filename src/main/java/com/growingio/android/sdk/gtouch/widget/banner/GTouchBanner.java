/*
 * A banner view that fetches image items by key, shows them, and falls back to cached data or a
 * single error image when loading fails or returns nothing. loadData(listener) checks its settings
 * and starts BannerHelper.loadBannerData. A non-empty result is saved through DataHelper before it
 * is shown; an empty result or a failure first tries the cached data, then the error image. The
 * view is its own adapter: fillBannerItem starts each image request once per item view, and
 * bindItemDataToClickView wires clicks only after the image has loaded. When an image fails, a
 * removal is posted to a main-thread handler, which drops that item and reloads the rest.
 * mBannerData, mLoadedItem and mStateChangedListener hold the state these steps share, and the
 * listener is assigned only by loadData(listener).
 */
package com.growingio.android.sdk.gtouch.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.R;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.utils.OpenPageUtil;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerDataCallback;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerItemOnClickListener;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerStateChangedListener;
import com.growingio.android.sdk.painter.Painter;
import com.growingio.android.sdk.painter.RequestCreator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GTouchBanner extends BaseBanner implements BaseBanner.Adapter<ImageView, BannerItemData> {
    private static final String TAG = "GTouchBanner";

    /**
     * The pause before a failed item is removed; delayRemoveItem first cancels any pending
     * removal, so within this window only the latest failed index is removed.
     */
    private static final long REMOVE_ITEM_DELAY_MS = 100L;

    private static final int MESSAGE_REMOVE_ITEM = 2;

    /**
     * Stands in when loadData is given a null listener, so callbacks need no null checks;
     * onItemClick returns false, so a click still opens the target through OpenPageUtil.
     */
    private static final BannerStateChangedListener NULL_STATE_CHANGED_LISTENER = new BannerStateChangedListener() {
        @Override
        public void onLoadDataSuccess(GTouchBanner banner) {

        }

        @Override
        public void onLoadDataFailed(GTouchBanner banner, int errorCode, String message) {

        }

        @Override
        public boolean onItemClick(GTouchBanner banner, int index, String path) {
            return false;
        }

        @Override
        public void onErrorImageClick(GTouchBanner banner) {

        }
    };

    /**
     * Bound to the main looper, so removing and reloading items runs on the UI thread whichever
     * thread posts the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REMOVE_ITEM:
                    removeItem(msg.arg1);
                    break;
            }
        }
    };

    private String mBannerKey;
    private int mErrorReplaceDrawableResId = -1;
    private String mErrorReplaceTargetUrl = "";
    private BannerStateChangedListener mStateChangedListener;

    /**
     * Item views that already have an image request; fillBannerItem skips these on rebinding, and
     * the set is cleared whenever new data or the error image is set.
     */
    private final Set<View> mLoadedItem = new HashSet<>();

    private BannerData mBannerData;

    public GTouchBanner(Context context) {
        this(context, null);
    }

    public GTouchBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GTouchBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        setAdapter(this);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Only attributes actually present in XML are visited, so absent ones keep their field
        // defaults; the TypedArray must be recycled after the loop.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GTouchBanner);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            initCustomAttr(typedArray.getIndex(i), typedArray);
        }
        typedArray.recycle();
    }

    private void initCustomAttr(int attr, TypedArray typedArray) {
        if (attr == R.styleable.GTouchBanner_gtouchBannerKey) {
            mBannerKey = typedArray.getString(attr);
        } else if (attr == R.styleable.GTouchBanner_gtouchErrorReplaceDrawable) {
            // If the resource cannot be resolved, the current value (-1 by default) is kept, which
            // makes loadData reject it.
            mErrorReplaceDrawableResId = typedArray.getResourceId(attr, mErrorReplaceDrawableResId);
        }
    }

    public String getBannerKey() {
        return mBannerKey;
    }

    /**
     * @param bannerKey  BannerKey for load banner from
     */
    public void setBannerKey(String bannerKey) {
        mBannerKey = bannerKey;
    }

    /**
     * When a banner item load error, use this item to replace it
     *
     * @param errorReplaceDrawableResId  ResId of drawable object
     */
    public void setErrorReplaceDrawableResId(int errorReplaceDrawableResId) {
        this.mErrorReplaceDrawableResId = errorReplaceDrawableResId;
    }

    /**
     * Sets the target url kept for the error replace item
     *
     * @param errorReplaceTargetUrl  ErrorReplaceTargetUrl
     */
    public void setErrorReplaceTargetUrl(String errorReplaceTargetUrl) {
        this.mErrorReplaceTargetUrl = errorReplaceTargetUrl;
    }

    public String getErrorReplaceTargetUrl() {
        return mErrorReplaceTargetUrl;
    }

    /**
     * Keeps the data so removeItem can edit it, and clears mLoadedItem so every view is filled
     * again; it reports success on each call, including reloads after a removal.
     */
    private void loadData(BannerData bannerData) {
        mBannerData = bannerData;
        mLoadedItem.clear();
        setData(bannerData.getItems(),null);
        mStateChangedListener.onLoadDataSuccess(this);
    }

    public void loadData(BannerStateChangedListener stateChangedListener) {
        // Both checks throw before any request is made; the drawable id must be positive because
        // -1 marks it as unset.
        if (TextUtils.isEmpty(mBannerKey)) {
            throw new IllegalArgumentException("BannerKey is NULL");
        }
        if (mErrorReplaceDrawableResId <= 0) {
            throw new IllegalArgumentException("You have to set errorReplaceDrawable");
        }

        Logger.d(TAG, "Start load banner data, BannerKey is " + mBannerKey);
        if (stateChangedListener == null) {
            this.mStateChangedListener = NULL_STATE_CHANGED_LISTENER;
        } else {
            this.mStateChangedListener = stateChangedListener;
        }
        BannerHelper.loadBannerData(mBannerKey, new BannerDataCallback() {
            @Override
            public void onSuccess(BannerData bannerData) {
                Logger.d(TAG, "loadData success");
                // An empty result counts as a failure: the saved data is not overwritten, and the
                // cached copy is tried before the error image and code 996.
                if(bannerData.getItems().size()==0){
                    if (!showLastData()) {
                        showErrorReplaceDrawable();
                        mStateChangedListener.onLoadDataFailed(GTouchBanner.this, 996
                                , "There are no banner item");
                    }
                }else{
                    // Saved before it is shown, so a later failure or empty result for this key
                    // can fall back to it through showLastData.
                    DataHelper.saveBannerData(bannerData);
                    loadData(bannerData);
                }

            }

            @Override
            public void onLoadFailed(int errorCode, String message) {
                Logger.d(TAG, "loadData failed, errorCode = " + errorCode + ", description = " + message);
                // call callback only if has no any data
                if (!showLastData()) {
                    showErrorReplaceDrawable();
                    mStateChangedListener.onLoadDataFailed(GTouchBanner.this, errorCode, message);

                }
            }
        });
    }

    /**
     * Returns true only when data is cached under the current key; that data is then shown through
     * loadData, which also fires onLoadDataSuccess.
     */
    private boolean showLastData() {
        Logger.d(TAG, "Showing latest banner data");
        BannerData bannerData = DataHelper.findBannerData(mBannerKey);
        if (bannerData != null) {
            Logger.d(TAG, "Find latest banner data");
            loadData(bannerData);
            return true;
        } else {
            return false;
        }
    }

    private void showErrorReplaceDrawable() {
        Logger.e(TAG, "showing error replace drawable");

        // Cleared so that views reused after this placeholder get fresh image requests.
        mLoadedItem.clear();

        List<View> itemViews = new ArrayList<>();
        itemViews.add(View.inflate(getContext(), R.layout.gtouch_banner_item_image, null));
        setData(itemViews);
    }

    @Override
    public void fillBannerItem(BaseBanner banner
            , final ImageView itemView, @Nullable final BannerItemData model, final int index) {

        // A view that already has a request in flight or loaded is left alone, which stops
        // repeated binds from reloading images.
        if (mLoadedItem.contains(itemView)) {
            return;
        }

        Logger.d(TAG, "start fillBannerItem: " + index);

        // With no model the error drawable is shown; the view is not added to mLoadedItem, so it
        // is filled again on every bind.
        if (model == null) {
            itemView.setImageResource(mErrorReplaceDrawableResId);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStateChangedListener.onErrorImageClick(GTouchBanner.this);
                }
            });
            return;
        }

        // Marked before the asynchronous request starts, so a bind that comes before the callback
        // does not start a second request.
        mLoadedItem.add(itemView);

        Logger.d(TAG, "fillBannerItem: " + index);

        RequestCreator creator = Painter.get().load(model.getImageUrl());
        if (getPlaceholderDrawableResId() > 0) {
            creator.placeholder(getPlaceholderDrawableResId());
        }

        creator.into(itemView, new com.growingio.android.sdk.painter.Callback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "fillBannerItem success: " + model.getImageUrl());
                // The model is tagged only after the image loads; bindItemDataToClickView needs
                // this tag, so items with failed or pending images get no item click.
                itemView.setTag(R.id.gtouch_banner_model_id, model);
                bindItemDataToClickView(itemView, index);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Logger.e(TAG, e);
                // Removal is keyed by the model's own index, not the adapter position passed in as
                // index.
                delayRemoveItem(model.getIndex());
            }

        });
    }

    @Override
    public void bindItemDataToClickView(ImageView itemView,final  int index) {
        // Both the model tag and a true showed tag are needed; if either is missing, no click is
        // bound.
        BannerItemData model = (BannerItemData) itemView.getTag(R.id.gtouch_banner_model_id);
        Boolean showed = (Boolean) itemView.getTag(R.id.gtouch_banner_showed);
        if(model != null && showed!=null && showed){
            model.bindItemDataToClickView(itemView, new BannerItemOnClickListener() {
                @Override
                public void onClick(View v, BannerItemData data, String targetUrl) {
                    // A listener returning true takes over the click; otherwise the target url is
                    // opened through OpenPageUtil.
                    if (!mStateChangedListener.onItemClick(GTouchBanner.this, index
                            , targetUrl)) {
                        OpenPageUtil.showDetails(targetUrl);
                    }
                }
            });
        }
    }

    private void delayRemoveItem(int itemIndex) {
        Logger.e(TAG, "Delay remove item index at " + itemIndex);

        // Drops any removal not yet run, so failures less than 100 ms apart result in one removal,
        // of the last index.
        mHandler.removeMessages(MESSAGE_REMOVE_ITEM);

        Message msg = new Message();
        msg.what = MESSAGE_REMOVE_ITEM;
        msg.arg1 = itemIndex;
        mHandler.sendMessageDelayed(msg, REMOVE_ITEM_DELAY_MS);
    }

    private void removeItem(int itemIndex) {
        Logger.e(TAG, "Removing item index at " + itemIndex);

        // Without loaded data, for example when only the error image is shown, there is nothing to
        // remove.
        if (mBannerData == null) {
            return;
        }

        // Every item whose index matches is removed, so duplicate indices all go together.
        Iterator<BannerItemData> iterator = mBannerData.getItems().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getIndex() == itemIndex) {
                iterator.remove();
            }
        }

        // If no items remain, the error image is shown without calling onLoadDataFailed; otherwise
        // the remaining items are reloaded, which fires onLoadDataSuccess again.
        if (mBannerData.getItems().isEmpty()) {
            showErrorReplaceDrawable();
        } else {
            loadData(mBannerData);
        }
    }
}
