/*
 * Shows status image files in a RecyclerView as a list or a grid, and offers actions on each file.
 * The layout mode is fixed at construction and decides three things: which row layout is inflated,
 * which views the holder looks up and wires to its click handler, and which view the bind step
 * loads the image into. Clicks open a full-screen viewer, save the file through the app's status
 * storage, or open a menu. That menu's choices call save, delete and several share helpers. Every
 * action finds its file by adapter index in the images list, and several casts require the context
 * to be an Activity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.activity.ShowImageActivity;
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

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Held by reference, not copied, so replaceImages changes the caller's list, and every index
     * used by clicks and dialogs points into it.
     */
    private List<File> images;
    /**
     * Must be an Activity, because the click, menu and share code casts it to Activity for
     * transitions, isFinishing and ShareCompat.
     */
    private Context context;
    // 0 shows the list layout, 1 the grid layout
    private int layoutMode = 0;

    /**
     * layoutMode must be set before any holder is created, because both inflateViewHolder and the
     * holder constructor read it.
     */
    public ImageAdapter(Context context, List<File> images, int layoutMode) {
        this.context = context;
        this.images = images;
        this.layoutMode = layoutMode;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImageHolder(holder, position);
    }

    /**
     * View holder class for Image Status
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * These grid-mode views stay null in list mode, so any code that touches them must check
         * layoutMode first.
         */
        public ImageView previewImage;
        public ImageButton moreOptionsButton;
        public RelativeLayout itemLayout;


        /**
         * These list-mode views stay null in grid mode.
         */
        public CircleImageView circlePreview;
        public TextView titleText;
        public ImageButton saveButton;
        public ImageButton useStatusButton;

        private LinearLayout saveLayout;

        /**
         * Looks up and registers listeners only for the views of the current layout. Every click
         * goes to this holder's onClick, which tells the views apart by id.
         */
        public ImageViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            if(layoutMode == DimenUtils.LIST_TYPE_GRID) {
                previewImage = itemView.findViewById(R.id.preview_image);
                moreOptionsButton = itemView.findViewById(R.id.more_options);
                previewImage.setOnClickListener(this);
                moreOptionsButton.setOnClickListener(this);
            }

            if(layoutMode == DimenUtils.LIST_TYPE_LINEAR) {
                circlePreview = itemView.findViewById(R.id.circle_preview_image);
                titleText = itemView.findViewById(R.id.title);
                saveButton = itemView.findViewById(R.id.save_image);
                useStatusButton = itemView.findViewById(R.id.use_status);
                saveLayout = itemView.findViewById(R.id.save_layout);
                itemLayout.setOnClickListener(this);
                saveButton.setOnClickListener(this);
                useStatusButton.setOnClickListener(this);
            }

        }


        @Override
        public void onClick(View view) {
            // NO_POSITION means the row was removed or the adapter is in the middle of an update,
            // and using it as an index into images would throw.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            switch (view.getId()) {
                case R.id.preview_image:
                    // Only the adapter index goes into the intent; no file name or path is passed
                    // with it.
                    Intent imagePreviewIntent = new Intent(context, ShowImageActivity.class);
                    imagePreviewIntent.putExtra("position", getAdapterPosition());
                    // The transition is overridden right after startActivity, so the viewer fades
                    // in while the list stays in place.
                    context.startActivity(imagePreviewIntent);
                    ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;

                case R.id.save_image:
                    // Saves at once, without a menu, passing only the file name and the IMAGE type
                    // to the storage, not the full path.
                    SDApp.getInstance().getStatusStorage().saveFile(context, images.get(getAdapterPosition()).getName(),
                            StatusStorage.MediaType.IMAGE);
                    break;

                case R.id.item:
                    Intent showImageIntent = new Intent(context, ShowImageActivity.class);
                    showImageIntent.putExtra("position", getAdapterPosition());
                    context.startActivity(showImageIntent);
                    ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;

                // The grid's overflow button and the list's use-status button open the same menu.
                case R.id.more_options:
                    showStatusMenu(getAdapterPosition());
                    break;

                case R.id.use_status:
                    showStatusMenu(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Shows a menu whose items depend on whether the file is already saved, then maps the tapped
     * index back to an action, so the switch cases must follow the order of the chosen string
     * array. An unsaved image puts save at index 0, which shifts every later action up by one. For
     * example, which=1 is share-to-any-app when unsaved but the single-package share when saved.
     * For a saved image, index 3 asks for confirmation before deleting.
     */
    private void showStatusMenu(final int position) {

        // Rejects a negative index before it reaches images.get.
        if (position < 0) return;
        // Skips the dialog when the Activity is finishing, because a dialog needs a live window to
        // attach to.
        if (!((Activity)context).isFinishing()) {
            // The saved state is read once here and captured by the callback, so the item list and
            // the switch below always use the same answer.
            final boolean isSaved = SDApp.getInstance().getStatusStorage().hasSavedFile(images.get(position).getName());
            new MaterialDialog.Builder(context)
                    .title(R.string.use_status_dialog_title)
                    .items(isSaved ? R.array.use_status_options_for_saved_images : R.array.use_status_options_for_images)
                    .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            if(isSaved) {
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
                                        // Delete goes through a second confirmation dialog. Only
                                        // the positive button deletes; cancelling or dismissing
                                        // does nothing.
                                        new MaterialDialog.Builder(context)
                                                .title(context.getString(R.string.delete_dialog_title))
                                                .content(R.string.delete_dialog_content)
                                                .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
                                                .cancelable(true)
                                                .positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                deleteImage(position);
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
                                        saveImage(position);
                                        break;

                                    case 1:
                                        shareToAnyApp(position);
                                        break;

                                    case 2:
                                        shareToWhatsApp(position);
                                        break;

                                    case 3:
                                        shareViaChooser(position);
                                        break;
                                }
                            }

                        }
                    })
                    .show();
        }
    }

    /**
     * Save an Status image
     */
    private void saveImage(final int position) {
        // Makes the same storage call as the row's save button, reached here from the menu.
        SDApp.getInstance().getStatusStorage().saveFile(context, images.get(position).getName(), StatusStorage.MediaType.IMAGE);
    }

    /**
     * Delete the a saved media
     */
    private void deleteImage(int position) {
        // Deletes by name as IMAGE. The menu offers this only when storage reported the file as
        // saved.
        SDApp.getInstance().getStatusStorage().deleteFile(images.get(position).getName(), StatusStorage.MediaType.IMAGE);
    }

    /**
     * Let the user set the image as something via the system chooser
     */
    private void shareViaChooser(int position) {
        File destinationMediaFile = new File(images.get(position).getAbsolutePath());
        // The authority is the package name plus .provider and must match the FileProvider
        // declared for the app. If it doesn't, or if the file lies outside the provider's
        // configured paths, getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", destinationMediaFile);

        // ATTACH_DATA asks for apps that use an image, such as set-as handlers, rather than apps
        // that send it. The same image MIME type goes in both the data type and the mimeType
        // extra.
        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        wallpaperIntent.addCategory(Intent.CATEGORY_DEFAULT);
        wallpaperIntent.setDataAndType(contentUri, context.getString(R.string.share_intent_type_any_image));
        // The read and write grants let the chosen app open the content URI without its own
        // storage permission.
        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        wallpaperIntent.putExtra("mimeType", context.getString(R.string.share_intent_type_any_image));
        context.startActivity(Intent.createChooser(wallpaperIntent, context.getString(R.string.set_as_sth)));
    }

    /**
     * Share a image to whatsApp
     */
    private void shareToWhatsApp(int position) {
        File mediaFile = new File(images.get(position).getAbsolutePath());
        final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", mediaFile);

        // ShareCompat builds a send intent that carries the URI as the stream extra. Setting the
        // package below leaves only that one app eligible.
        Intent intent = ShareCompat.IntentBuilder.from((Activity)context).setStream(uri).getIntent();
        intent.setData(uri);
        intent.setType((context.getString(R.string.share_intent_type_any_image)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.no_any_wa_app_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Share a image to any application
     */
    private void shareToAnyApp(int position) {
        final Uri uri;
        File file = new File(images.get(position).getAbsolutePath());
        // Up to KITKAT a plain file URI is used. Later versions get a FileProvider content URI
        // with a read grant, because file URIs handed to other apps are refused on newer releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file);
        }

        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity)context).setStream(uri).getIntent();
        shareIntent.setData(uri);
        shareIntent.setType(context.getString(R.string.share_intent_type_any_image));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(shareIntent);
    }

    /**
     * Empties the held list and reports removal of the old count, then refills it and reports
     * insertion of the new count, so RecyclerView animates the swap. For example, 5 old and 3 new
     * files give notifyItemRangeRemoved(0, 5) then notifyItemRangeInserted(0, 3). The old size
     * must be read before clear, or the removal would report 0 items.
     */
    public void replaceImages(ArrayList<File> images) {
        int itemCount = this.images.size();
        this.images.clear();
        notifyItemRangeRemoved(0, itemCount);
        this.images.addAll(images);
        notifyItemRangeInserted(0, this.images.size());
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row gets layout params from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(
                        layoutMode == DimenUtils.LIST_TYPE_LINEAR ? R.layout.image_list_row : R.layout.image_grid_list_item
                        ,
                        parent, false);

        return new ImageViewHolder(itemView);
    }

    public void bindImageHolder(final ImageViewHolder holder, final int position) {
        final File file = images.get(position);

        // The target view follows the layout mode, matching the preview view the holder looked up.
        Glide.with(context).load(file.getAbsolutePath()).into(layoutMode == DimenUtils.LIST_TYPE_GRID ? holder.previewImage : holder.circlePreview);

        if(layoutMode == DimenUtils.LIST_TYPE_LINEAR) {
            holder.titleText.setText(context.getString(R.string.type_photo));
            // The icon and background switch to the done look when storage reports the file as
            // saved. Both are set on every bind because recycled holders keep whatever was set
            // last.
            holder.saveButton.setImageResource(SDApp.getInstance().getStatusStorage().hasSavedFile(file.getName()) ?
                    R.drawable.ic_done_white_24dp : R.drawable.ic_file_download_white_24dp);
            holder.saveLayout.setBackgroundResource(SDApp.getInstance().getStatusStorage().hasSavedFile(file.getName()) ?
                    R.drawable.circular_btn_bg_colored : R.drawable.circular_btn_bg);
        }
    }
}
