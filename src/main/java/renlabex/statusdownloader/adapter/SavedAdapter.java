/*
 * Shows saved status files, images and videos mixed, in a RecyclerView laid out as a list or a
 * grid fixed at construction. It offers open, share and delete actions on each file. The media
 * kind is decided on each call by asking the status storage whether the path is an image. That
 * answer picks the viewer activity, the share MIME type, the delete media type, the menu branch
 * and the grid video badge. Clicks reach the holder's onClick, which either acts directly or opens
 * an options menu whose choices call the share and delete helpers with the adapter index. All
 * lookups index into the files list held by reference, and the context must be an Activity.
 */
package renlabex.statusdownloader.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.activity.ShowImageActivity;
import renlabex.statusdownloader.activity.ShowVideoActivity;
import renlabex.statusdownloader.helper.AppConstants;
import renlabex.statusdownloader.helper.DimenUtils;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;
import renlabex.statusdownloader.storage.StatusStorage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.SavedViewHolder> {

    // 0 shows the list layout, 1 the grid layout
    private int layoutMode = 0;
    /**
     * Held by reference, so replaceFiles changes this same list, and every index from clicks and
     * menus points into it.
     */
    private List<File> files;
    private Context context;
    /**
     * Built once and applied to every thumbnail load. It caches both source and transformed
     * results on disk, asks for high priority and turns off Glide's cross-fade animation.
     */
    private RequestOptions requestOptions;

    /**
     * layoutMode must be set before holders are created, because the holder constructor and
     * inflateViewHolder both read it.
     */
    public SavedAdapter(Context context, List<File> files, int layoutMode) {
        this.context = context;
        this.files = files;
        this.layoutMode = layoutMode;
        this.requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
                .dontAnimate();
    }

    @Override
    public SavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SavedViewHolder holder, int position) {
        bindSavedItem(holder, position);
    }

    /**
     * Holder class for this recyclerview
     */
    public class SavedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * These grid-mode views, including the video badge, stay null in list mode.
         */
        ImageView previewImage;
        ImageButton moreOptionsButton;
        public RelativeLayout itemLayout;
        ImageView videoIcon;

        /**
         * These list-mode views stay null in grid mode.
         */
        ImageButton shareWaButton;
        ImageButton shareAnyButton;
        ImageButton useStatusButton;
        CircleImageView circlePreview;
        public TextView titleText;

        /**
         * Wires listeners only on views of the current layout. The whole row is clickable only in
         * list mode; in grid mode the preview image opens the viewer instead.
         */
        public SavedViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            if(layoutMode == DimenUtils.LIST_TYPE_GRID) {
                previewImage = itemView.findViewById(R.id.preview_image);
                moreOptionsButton = itemView.findViewById(R.id.more_options);
                videoIcon = itemView.findViewById(R.id.video_icon);
                previewImage.setOnClickListener(this);
                moreOptionsButton.setOnClickListener(this);
            }

            if(layoutMode == DimenUtils.LIST_TYPE_LINEAR) {
                circlePreview = itemView.findViewById(R.id.circle_preview_image);
                titleText = itemView.findViewById(R.id.title);
                itemLayout.setOnClickListener(this);
                shareWaButton = itemView.findViewById(R.id.share_via_wa);
                shareAnyButton = itemView.findViewById(R.id.share_via_any);
                useStatusButton = itemView.findViewById(R.id.use_status);
                shareWaButton.setOnClickListener(this);
                shareAnyButton.setOnClickListener(this);
                useStatusButton.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View view) {

            // NO_POSITION means the row is being removed or the adapter is in the middle of an
            // update, and using it as an index would throw.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            switch (view.getId()) {

                // The grid's overflow button and the list's use-status button open the same
                // options dialog.
                case R.id.more_options:
                    showOptionsDialog(getAdapterPosition());
                    break;

                case R.id.use_status:
                    showOptionsDialog(getAdapterPosition());
                    break;

                case R.id.share_via_any:
                    shareToAnyApp(getAdapterPosition());
                    break;

                case R.id.share_via_wa:
                    // Repeats the steps of shareToWhatsApp inline: a FileProvider content URI is
                    // sent as the stream to one fixed package, with the MIME type chosen by file
                    // kind.
                    File mediaFile = new File(files.get(getAdapterPosition()).getAbsolutePath());
                    final Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider", mediaFile);

                    Intent intent = ShareCompat.IntentBuilder.from((Activity)context).setStream(uri).getIntent();
                    intent.setData(uri);
                    intent.setType((context.getString(SDApp.getInstance().getStatusStorage().isImageFile(files.get(getAdapterPosition()).getPath()) ?
                            R.string.share_intent_type_any_image : R.string.share_intent_type_any_video)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage("com.whatsapp");
                    // A missing target app raises ActivityNotFoundException, which the user sees
                    // as a toast.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.no_any_wa_app_found,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.preview_image:
                    // Images open in ShowImageActivity and all other files in ShowVideoActivity.
                    // Along with the index, the intent carries the name, the absolute path and a
                    // from marker of saved.
                    Intent previewIntent = new Intent(context,
                            SDApp.getInstance().getStatusStorage().isImageFile(files.get(getAdapterPosition()).getPath()) ? ShowImageActivity.class :
                                    ShowVideoActivity.class
                    );
                    previewIntent.putExtra("position", getAdapterPosition());
                    previewIntent.putExtra("file_name", files.get(getAdapterPosition()).getName());
                    previewIntent.putExtra("file_path", files.get(getAdapterPosition()).getAbsolutePath());
                    previewIntent.putExtra("from", "saved");
                    context.startActivity(previewIntent);
                    ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;

                case R.id.item:
                    // Does the same as preview_image; in the list layout, tapping the whole row
                    // opens the viewer.
                    Intent showIntent = new Intent(context,
                            SDApp.getInstance().getStatusStorage().isImageFile(files.get(getAdapterPosition()).getPath()) ? ShowImageActivity.class :
                                    ShowVideoActivity.class
                    );
                    showIntent.putExtra("position", getAdapterPosition());
                    showIntent.putExtra("file_name", files.get(getAdapterPosition()).getName());
                    showIntent.putExtra("file_path", files.get(getAdapterPosition()).getAbsolutePath());
                    showIntent.putExtra("from", "saved");
                    context.startActivity(showIntent);
                    ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
            }
        }
    }

    /**
     * Share a status to any application
     */
    private void shareToAnyApp(int position) {
        // Unlike the single-package share, no package is set, so the system offers any app that
        // accepts the type. The type is image or video according to the storage's check on the
        // path.
        final Uri uri;
        File file = new File(files.get(position).getAbsolutePath());
        // A plain file URI is used only up to KITKAT. Later versions share a FileProvider content
        // URI with a read grant.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider", file);
        }

        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity)context).setStream(uri).getIntent();
        shareIntent.setData(uri);
        shareIntent.setType((
                context.getString(SDApp.getInstance().getStatusStorage().isImageFile(files.get(position).getPath()) ?
                        R.string.share_intent_type_any_image : R.string.share_intent_type_any_video)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(shareIntent);
    }

    /**
     * Show the list of options
     */
    private void showOptionsDialog(final int position) {

        // Rejects a negative index before it reaches files.get.
        if (position < 0) return;
        // Shows no dialog when the Activity is finishing, because it has no usable window left.
        if (!((Activity)context).isFinishing()) {
            // The item array and the switch both depend on this one captured answer, and the cases
            // must follow the order of the array. The image branch handles four indexes: 0 any
            // app, 1 fixed package, 2 set-as chooser, 3 delete. The video branch handles three,
            // with delete at 2, and has no chooser case.
            final boolean isImage = SDApp.getInstance().getStatusStorage().isImageFile(files.get(position).getPath());
            new MaterialDialog.Builder(context)
                    .title(R.string.use_status_dialog_title)
                    .items(isImage ? R.array.use_status_options_for_saved_images : R.array.use_status_options_for_saved_videos)
                    .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which,
                                      CharSequence text) {

                            if(isImage) {
                                switch (which) {
                                    case 0:
                                        shareToAnyApp(position);
                                        break;

                                    case 1:
                                        shareToWhatsApp(position);
                                        break;

                                    case 2:
                                        shareViaChooser(position);
                                        break;

                                    case 3:
                                        // Deletion needs confirmation; only the positive button
                                        // calls deleteSavedFile.
                                        new MaterialDialog.Builder(context)
                                                .title(context.getString(R.string.delete_dialog_title))
                                                .content(R.string.delete_dialog_content)
                                                .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                                                .cancelable(true)
                                                .positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                deleteSavedFile(position);
                                            }
                                        })
                                                .negativeText(R.string.cancel)
                                                .build()
                                                .show();
                                        break;
                                }
                            } else {
                                switch (which) {
                                    case 0:
                                        shareToAnyApp(position);
                                        break;

                                    case 1:
                                        shareToWhatsApp(position);
                                        break;

                                    case 2:
                                        // Uses the same confirmation as for images, here at index
                                        // 2 of the video menu.
                                        new MaterialDialog.Builder(context)
                                                .title(context.getString(R.string.delete_dialog_title))
                                                .content(R.string.delete_dialog_content)
                                                .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                                                .cancelable(true)
                                                .positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                deleteSavedFile(position);
                                            }
                                        })
                                                .negativeText(R.string.cancel)
                                                .build()
                                                .show();
                                        break;
                                }
                            }

                        }
                    })
                    .show();
        }
    }

    /**
     * Let the user set the image as something via the system chooser
     */
    private void shareViaChooser(int position) {
        // Always sends the image MIME type, and only the image branch of the menu calls it.
        File destinationMediaFile = new File(files.get(position).getAbsolutePath());
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", destinationMediaFile);

        // ATTACH_DATA lets the user pick an app that uses the image, and the read and write grants
        // let that app open the content URI.
        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        wallpaperIntent.addCategory(Intent.CATEGORY_DEFAULT);
        wallpaperIntent.setDataAndType(contentUri, context.getString(R.string.share_intent_type_any_image));
        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        wallpaperIntent.putExtra("mimeType", context.getString(R.string.share_intent_type_any_image));
        context.startActivity(Intent.createChooser(wallpaperIntent, context.getString(R.string.set_as_sth)));
    }

    /**
     * Delete a saved File
     */
    private void deleteSavedFile(int position) {

        // The storage receives the name plus IMAGE or VIDEO from the same path check used
        // elsewhere in this adapter.
        SDApp.getInstance()
                .getStatusStorage()
                .deleteFile(
                        files.get(position).getName(), SDApp.getInstance().getStatusStorage().isImageFile(files.get(position).getPath()) ?
                                StatusStorage.MediaType.IMAGE : StatusStorage.MediaType.VIDEO
                );
    }

    /**
     * Shares to one fixed package. The stream extra set by ShareCompat carries the content URI,
     * and the read grant lets the target app open it.
     */
    private void shareToWhatsApp(int position) {
        File mediaFile = new File(files.get(position).getAbsolutePath());
        final Uri uri = FileProvider.getUriForFile(this.context,
                context.getPackageName() + ".provider", mediaFile);

        Intent intent = ShareCompat.IntentBuilder.from((Activity)this.context).setStream(uri).getIntent();
        intent.setData(uri);
        intent.setType((this.context.getString(
                SDApp.getInstance().getStatusStorage().isImageFile(files.get(position).getPath()) ? R.string.share_intent_type_any_image :
                R.string.share_intent_type_any_video)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.whatsapp");
        // A missing package shows up as a toast rather than a crash.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this.context, R.string.no_any_wa_app_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the held list and reports removal of the old count, then refills it and reports
     * insertion of the new count. For example, 4 old and 6 new files give
     * notifyItemRangeRemoved(0, 4) then notifyItemRangeInserted(0, 6). The old size must be read
     * before clear, or the removal would report 0 items.
     */
    public void replaceFiles(ArrayList<File> files) {
        int itemCount = this.files.size();
        this.files.clear();
        notifyItemRangeRemoved(0, itemCount);
        this.files.addAll(files);
        notifyItemRangeInserted(0, this.files.size());
    }

    public SavedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // The layout resource follows the mode. attachToRoot is false because RecyclerView adds
        // the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(
                        layoutMode == DimenUtils.LIST_TYPE_LINEAR ? R.layout.saved_list_row : R.layout.saved_grid_list_item
                        ,
                        parent, false);

        return new SavedViewHolder(itemView);
    }

    public void bindSavedItem(final SavedViewHolder holder, final int position) {

        final File file = files.get(position);

        // List rows show a photo or video label, while grid items toggle the video badge instead.
        if(layoutMode == DimenUtils.LIST_TYPE_LINEAR) {
            if (SDApp.getInstance().getStatusStorage().isImageFile(file.getPath())) {
                holder.titleText.setText(context.getString(R.string.type_photo));
            } else {
                holder.titleText.setText(context.getString(R.string.type_video));
            }
        } else {
            if(!SDApp.getInstance().getStatusStorage().isImageFile(file.getPath())) {
                // Both branches set visibility because holders are recycled; otherwise a row that
                // showed a video would keep its badge when rebound to an image.
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
        }

        // Glide also loads video paths, showing a frame as the thumbnail. The target is whichever
        // preview view this layout's holder looked up.
        Glide.with(context).load(file.getAbsolutePath())
                .apply(requestOptions).into(layoutMode == DimenUtils.LIST_TYPE_GRID ?
                        holder.previewImage : holder.circlePreview);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
