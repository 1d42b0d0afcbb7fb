package renlabex.statusdownloader.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.activity.ShowVideoActivity;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;
import renlabex.statusdownloader.storage.StatusStorage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of video files. Only layoutType 0 (row with circular preview, title and save
 * button) and 1 (grid item with preview and more-options button) are handled; each holder wires
 * only its own type's views.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {
    private Context context;
    private List<File> files;
    private int layoutType;
    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link android.view.View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any layoutType other than 0 inflates the grid item, but ViewHolder only looks up views
        // for 0 and 1, so other values leave every field null.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutType == DimenUtils.LIST_TYPE_LINEAR ? R.layout.image_list_row : R.layout.video_grid_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method
     * should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item
     * at the given position.
     * <p>
     * Note that unlike {@link android.widget.ListView}, RecyclerView will not call this
     * method again if the position of the item changes in the data set unless the item itself
     * is invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = files.get(position);
        // The thumbnail is decoded from the video file on the main thread at every bind, and the
        // bitmap is handed to Glide. Type 1 draws into previewImage; every other type draws into
        // circlePreview.
        Glide.with(context).load(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND))
                .into(layoutType == DimenUtils.LIST_TYPE_GRID ? holder.previewImage : holder.circlePreview);

        // Title and saved state exist only in the row layout; grid items show just the preview.
        if (layoutType == DimenUtils.LIST_TYPE_LINEAR) {
            holder.titleView.setText(context.getString(R.string.type_video));

            // Saved state is matched by file name alone. Icon and background are both set on every
            // bind because holders are reused and would otherwise keep the previous item's state.
            holder.saveButton.setImageResource(SDApp.getInstance().getStatusStorage().hasSavedFile(file.getName()) ? R.drawable.ic_done_white_24dp : R.drawable.ic_file_download_white_24dp);
            holder.saveLayout.setBackgroundResource(SDApp.getInstance().getStatusStorage().hasSavedFile(file.getName()) ? R.drawable.circular_btn_bg_colored : R.drawable.circular_btn_bg);

        }

    }

    /**
     * The position comes from the holder at click time. The context is cast to Activity, so this
     * adapter must be built with an Activity. No dialog is shown once that Activity is finishing.
     */
    private void showOptionsDialog(final int position) {
        if (position < 0) {
            return;
        }
        if (!((Activity)context).isFinishing()) {
            // saved is fixed when the dialog opens. It picks both the string array and the meaning
            // of each index, so the switches below must match the entry order of the two arrays.
            final boolean saved = SDApp.getInstance().getStatusStorage().hasSavedFile(files.get(position).getName());
            new MaterialDialog.Builder(context).title(R.string.use_status_dialog_title)
                    .items(saved ? R.array.use_status_options_for_saved_videos : R.array.use_status_options_for_videos)
                    .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int pos, CharSequence text) {

                            // Saved list: 0 share, 1 WhatsApp, 2 delete. Unsaved list: 0 save, 1
                            // share, 2 WhatsApp.
                            if(saved) {
                                switch (pos) {
                                    case 0: {
                                        //share to others
                                        shareVideo(position);
                                        break;
                                    }
                                    case 1:
                                        //share to WhatsApp
                                    {
                                        shareToWhatsApp(position);
                                        break;
                                    }
                                    case 2: {
                                        //delete
                                        new MaterialDialog.Builder(context)
                                                .title(context.getString(R.string.delete_dialog_title))
                                                .content(R.string.delete_dialog_content)
                                                .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                                                .cancelable(true)
                                                .positiveText(R.string.yes)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        // Runs only on the positive button and uses the
                                                        // position captured when the options dialog opened.
                                                        deleteVideo(position);
                                                    }
                                                })
                                                .negativeText(R.string.cancel)
                                                .build()
                                                .show();
                                        break;
                                    }
                                }
                            } else  {
                                switch (pos) {
                                    case 0: {
                                        //save
                                        saveVideo(position);
                                        break;
                                    }
                                    case 1:
                                    //share to others
                                    {
                                        shareVideo(position);
                                        break;
                                    }
                                    case 2: {
                                        //share to WhatsApp
                                        shareToWhatsApp(position);
                                    }

                                }

                            }

                        }
                    })
                    .show();
        }
    }

    private void saveVideo(int position) {
        SDApp.getInstance().getStatusStorage().saveFile(context, files.get(position).getName(), StatusStorage.MediaType.VIDEO);
    }

    private void deleteVideo(int position){
        SDApp.getInstance().getStatusStorage().deleteFile( files.get(position).getName(), StatusStorage.MediaType.VIDEO);
    }

    /**
     * The authority is the package name plus ".provider" and must match the FileProvider the app
     * declares, or getUriForFile throws.
     */
    private void shareToWhatsApp(int position) {
        File file = new File(files.get(position).getAbsolutePath());
        Uri uri =  FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context)
                .setStream(uri)
                .getIntent();
        // The URI is also put in the intent's data so the read-grant flag covers it for the
        // receiving app.
        shareIntent.setData(uri);
        shareIntent.setType(context.getString(R.string.share_intent_type_any_video));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;

        // Limiting the intent to one package means startActivity throws ActivityNotFoundException
        // when that app is absent; the catch turns this into a toast.
        shareIntent.setPackage("com.whatsapp");

        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * A plain file URI is used up to KitKat and a FileProvider content URI after it. From API 24 a
     * file URI in an Intent throws FileUriExposedException.
     */
    private void shareVideo(int position) {
        File file = new File(files.get(position).getAbsolutePath());
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(file);
        } else {
            uri =  FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }

        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context)
                .setStream(uri)
                .getIntent();
        shareIntent.setData(uri);
        shareIntent.setType(context.getString(R.string.share_intent_type_any_video));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
        context.startActivity(shareIntent);
    }

    /**
     * The list is kept by reference, so replaceFiles also changes the caller's list.
     */
    public StatusAdapter(Context ctx, List<File> files, int layoutType){
        this.context = ctx;
        this.files = files;
        this.layoutType = layoutType;
    }


    /**
     * The old size is read before clearing so the first call describes the removed range, and the
     * second uses the size after addAll. For example, 5 old and 3 new files give notifyItemRangeRemoved(0, 5) then notifyItemRangeInserted(0,
     * 3).
     */
    public void replaceFiles( ArrayList<File> newFiles) {
        int itemCount = files.size();
        files.clear();
        notifyItemRangeRemoved(0, itemCount);
        files.addAll(newFiles);
        notifyItemRangeInserted(0, files.size());
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView previewImage;
        public CircleImageView circlePreview;
        public RelativeLayout rootLayout;
        private LinearLayout saveLayout;
        public ImageButton useStatusButton, moreOptionsButton;
        public ImageButton saveButton;
        public TextView titleView;

        public ViewHolder(View v) {
            super(v);
            rootLayout = v.findViewById(R.id.item);
            // Fields belonging to the other layout stay null, so binding code must touch only the
            // views of its own type.
            if (layoutType == DimenUtils.LIST_TYPE_GRID) {
                previewImage = v.findViewById(R.id.preview_image);
                moreOptionsButton  = v.findViewById(R.id.more_options);
                previewImage.setOnClickListener(this);
                moreOptionsButton.setOnClickListener(this);
            }

            if (layoutType == DimenUtils.LIST_TYPE_LINEAR) {
                circlePreview = v.findViewById(R.id.circle_preview_image);
                titleView     = v.findViewById(R.id.title);
                saveButton    = v.findViewById(R.id.save_image);
                useStatusButton= v.findViewById(R.id.use_status);
                saveLayout     = v.findViewById(R.id.save_layout);
                rootLayout.setOnClickListener(this);
                saveButton.setOnClickListener(this);
                useStatusButton.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Clicks that arrive while the holder reports NO_POSITION are ignored, so no index
            // outside the list is used.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            switch (v.getId()) {
                case R.id.preview_image: {
                    // Only the index is passed, under "position", not the file, so it only means
                    // something against the same ordering of files.
                    Intent intent = new Intent(context, ShowVideoActivity.class);
                    intent.putExtra("position", position);

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in,R.anim.stay);
                    break;
                }
                case R.id.item: {
                    Intent intent = new Intent(context, ShowVideoActivity.class);
                    intent.putExtra("position", position);

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in,R.anim.stay);
                    break;
                }
                // more_options exists only in the grid item and use_status only in the row; both
                // open the same dialog.
                case R.id.more_options:
                case R.id.use_status: {
                    showOptionsDialog(position);
                    break;
                }
                case R.id.save_image: {
                    // Saves straight away without a dialog. The icon changes only when this item
                    // is bound again.
                    SDApp.getInstance().getStatusStorage().saveFile(context, files.get(position).getName(), StatusStorage.MediaType.VIDEO);
                    break;
                }
            }
        }
    }
}
