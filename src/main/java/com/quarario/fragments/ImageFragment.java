/*
 * Shows the image files in MainActivity's shared list in a two-column grid, with a selection mode
 * for sharing or downloading several at once. The fragment waits until it is both started and
 * visible, then init finds views, clears the selection and registers listeners, and setList builds
 * the adapter. Selection mode lives in isSelected and selectedItemArrayList, which binding, the
 * click handlers, the action bar and back handling all read, and which resetSelection clears.
 * Pulling to refresh rescans the status folder, refills the shared list and rebinds the grid. A
 * tap outside selection mode opens the pager, and on return the grid scrolls to the pager's last
 * position.
 */
package com.quarario.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.quarario.R;
import com.quarario.activities.ImagePagerActivity;
import com.quarario.activities.MainActivity;
import com.quarario.util.Constants;
import com.quarario.util.Functions;
import com.quarario.util.GenericAdapter;
import com.quarario.util.OnBackPressed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ImageFragment extends Fragment implements OnBackPressed {
    /**
     * Keys under which the file list and the tapped position are put into the pager intent.
     */
    public static String intentDataList = "imageList", intentPosition = "itemPosition";
    private static ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    private View view;
    private RecyclerView rvImageList;
    private ImageView ivBack, ivShare, ivDownload;
    private Context mContext;
    /**
     * isStarted and isVisible together gate setup; isSelected marks selection mode and is checked
     * on every bind and click.
     */
    private Boolean isStarted = false, isVisible = false, isSelected = false;
    private GenericAdapter genericAdapter;
    private SwipeRefreshLayout pullToRefresh;
    private LinearLayout llDownloadShare, llNoStatusFound;
    private TextView tvSelectedItemCount;
    /**
     * Holds adapter positions, not files; removals use Integer.valueOf so an entry is removed by
     * value rather than by index.
     */
    private ArrayList<Integer> selectedItemArrayList;
    /**
     * Request code passed with the pager launch; onActivityResult does not compare against it.
     */
    private int REQ_CODE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_image, container, false);
        return view;
    }

    /**
     * Setup runs on whichever of this or onStart arrives second, so a hint of true before start is
     * handled when onStart sees isVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            init();
            setList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible) {
            init();
            setList();
        }
    }

    /**
     * Both flags are cleared, so after a later restart setup waits for a fresh visible hint rather
     * than running from onStart alone.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        isVisible = false;
        resetSelection();
    }

    /**
     * Runs on each showing; the setter-based listeners replace earlier ones rather than adding
     * more.
     */
    private void init() {
        mContext = getActivity();
        llDownloadShare = view.findViewById(R.id.llDownloadShare);
        rvImageList = view.findViewById(R.id.rvImageList);
        llNoStatusFound = view.findViewById(R.id.llNoStatusFound);
        tvSelectedItemCount = view.findViewById(R.id.tvSelectedItemCount);
        ivBack = view.findViewById(R.id.ivBack);
        ivShare = view.findViewById(R.id.ivShare);
        ivDownload = view.findViewById(R.id.ivDownload);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);

        //init variable
        isSelected = false;
        // A fresh list so positions chosen during an earlier showing are not carried over.
        selectedItemArrayList = new ArrayList<>();

        setNoStatusFound();
        setPullToRefresh();
        onBackArrowClick();
        onShareMultipleClick();
        onDownloadMultiple();
    }

    private void setList() {
        // The adapter is built over the shared list, and each bind looks up its file by the
        // holder's adapter position.
        genericAdapter = new GenericAdapter(mContext, MainActivity.filesListForImage) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.row_image_item, parent, false);
                return new ItemViewHolder(view, mContext);
            }

            @Override
            public void onBindData(final RecyclerView.ViewHolder holder, Object object) {

                final ItemViewHolder mHolder = (ItemViewHolder) holder;
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.ic_no_image_available);
                requestOptions.error(R.drawable.ic_no_image_available);

                // Loads the file at this position through Glide, showing the same drawable while
                // loading and on error.
                Glide.with(getActivity()).load(Uri.fromFile(new File(MainActivity.filesListForImage.get(holder.getAdapterPosition()).getAbsolutePath()))).apply(requestOptions).into(mHolder.ivImage);

                // Rows are recycled, so every bind resets the mark: hidden outside selection mode,
                // and inside it shown only if this position is in the selected list.
                if (!isSelected) {
                    mHolder.ivSelected.setVisibility(View.INVISIBLE);
                    llDownloadShare.setVisibility(View.GONE);
                } else {
                    mHolder.ivSelected.setVisibility(selectedItemArrayList.contains(holder.getAdapterPosition()) ? View.VISIBLE : View.INVISIBLE);
                }

                // A long press turns on selection mode and the action bar, then toggles this row:
                // a visible mark is hidden and its position removed, otherwise the mark is shown
                // and the position added.
                mHolder.cardViewMain.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        isSelected = true;
                        llDownloadShare.setVisibility(View.VISIBLE);
                        if (isSelected) {
                            if (mHolder.ivSelected.isShown()) {
                                mHolder.ivSelected.setVisibility(View.INVISIBLE);
                                selectedItemArrayList.remove(Integer.valueOf(holder.getAdapterPosition()));
                            } else {
                                mHolder.ivSelected.setVisibility(View.VISIBLE);
                                selectedItemArrayList.add(holder.getAdapterPosition());
                            }
                        } else {
                            selectedItemArrayList.remove(Integer.valueOf(holder.getAdapterPosition()));
                            mHolder.ivSelected.setVisibility(View.INVISIBLE);
                        }
                        // The counter shows the list size as text, e.g. three chosen rows give
                        // "3"; notifyDataSetChanged then rebinds all rows for the new mode.
                        tvSelectedItemCount.setText(selectedItemArrayList.size() + "");
                        notifyDataSetChanged();
                        return true;
                    }
                });

                // In selection mode a tap toggles the row like a long press; otherwise it opens
                // the pager with the whole list and this position.
                mHolder.cardViewMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSelected) {
                            if (mHolder.ivSelected.isShown()) {
                                mHolder.ivSelected.setVisibility(View.INVISIBLE);
                                selectedItemArrayList.remove(Integer.valueOf(holder.getAdapterPosition()));
                            } else {
                                mHolder.ivSelected.setVisibility(View.VISIBLE);
                                selectedItemArrayList.add(holder.getAdapterPosition());
                            }
                            tvSelectedItemCount.setText(selectedItemArrayList.size() + "");
                        } else {
                            startActivityForResult(new Intent(mContext, ImagePagerActivity.class).putExtra(intentDataList, MainActivity.filesListForImage).putExtra(intentPosition, holder.getAdapterPosition()), REQ_CODE);
                        }
                    }
                });
            }
        };
        rvImageList.setAdapter(genericAdapter);
        // Two columns per row.
        rvImageList.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvImageList.setHasFixedSize(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scrolls to the position the pager stored in its static field, whatever the result code.
        rvImageList.scrollToPosition(ImagePagerActivity.lastSelectedImagePosition);
    }

    private void setNoStatusFound() {
        // The empty message shows only when the list exists and is empty; a null list leaves it
        // hidden.
        if (MainActivity.filesListForImage != null && MainActivity.filesListForImage.size() <= 0) {
            llNoStatusFound.setVisibility(View.VISIBLE);
        } else {
            llNoStatusFound.setVisibility(View.INVISIBLE);
        }
    }

    private void setPullToRefresh() {
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new RefreshStatus task.
                new RefreshStatus(mContext).execute();
            }
        });
    }

    /**
     * Leaves selection mode and rebinds the grid; any exception, such as when init has not yet set
     * the views or adapter, is caught and dropped.
     */
    private void resetSelection() {
        try {
            isSelected = false;
            if (selectedItemArrayList != null)
                selectedItemArrayList.clear();
            llDownloadShare.setVisibility(View.GONE);
            genericAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void onBackArrowClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelection();
            }
        });
    }

    private void onShareMultipleClick() {
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs at least one chosen position; otherwise a short snackbar shows
                // instead.
                if (selectedItemArrayList != null && selectedItemArrayList.size() > 0)
                    Functions.shareMultipleFile(mContext, selectedItemArrayList, "image");
                else
                    Snackbar.make(ImageFragment.this.view, getString(R.string.no_item_selected_msg), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void onDownloadMultiple() {
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItemArrayList != null && selectedItemArrayList.size() > 0) {
                    // After the download call the selection is cleared, which also hides the
                    // action bar.
                    Functions.downloadMultipleStatus(mContext, view, selectedItemArrayList, "image");
                    resetSelection();
                } else
                    Snackbar.make(ImageFragment.this.view, getString(R.string.no_item_selected_msg), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isSelected) {
            Constants.IS_BACK = false;
            resetSelection();
        } else
            Constants.IS_BACK = true;
    }

    /**
     * Rescans the status folder: doInBackground posts the scan to the UI thread through
     * runOnUiThread, and onPostExecute refreshes the views.
     */
    class RefreshStatus extends AsyncTask {
        private Context context;

        public RefreshStatus(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                getActivity().runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The old selection is cleared first because its stored positions would no
                        // longer match the refilled list.
                        resetSelection();
                        if (MainActivity.filesListForImage != null) {
                            MainActivity.filesListForImage.clear();

                            // listFiles gives null when the folder is missing or unreadable, in
                            // which case the cleared list stays empty.
                            File[] arrayFiles = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses").listFiles();
                            if (arrayFiles != null) {
                                // Sorts ascending by modification time, comparing the sign of the
                                // long difference instead of casting it to int.
                                Arrays.sort(arrayFiles, (f1, f2) -> {
                                    long diff = f1.lastModified() - f2.lastModified();
                                    if (diff > 0)
                                        return 1;
                                    else if (diff == 0)
                                        return 0;
                                    else
                                        return -1;
                                });
                                // Arrays.asList is backed by the array, so reversing it makes the
                                // array newest first; e.g. times 100, 300, 200 sort to 100, 200,
                                // 300 and end as 300, 200, 100.
                                Collections.reverse(Arrays.asList(arrayFiles));
                                for (File mFile : arrayFiles) {
                                    // Only names ending in lowercase .jpg or .png are kept, so
                                    // "a.JPG" is skipped.
                                    if (mFile.getName().endsWith(".jpg") || mFile.getName().endsWith(".png")) {
                                        MainActivity.filesListForImage.add(mFile);
                                    }
                                }
                            }
                        }
                    }
                }));
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            // The returned value is not used by onPostExecute.
            return objects;
        }

        @Override
        protected void onPostExecute(Object o) {
            genericAdapter.notifyDataSetChanged();
            setNoStatusFound();
            if (pullToRefresh != null) {
                pullToRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Holds the image, the selection overlay frame and the card that receives clicks and long
     * presses.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView ivImage;
        FrameLayout ivSelected;
        CardView cardViewMain;

        ItemViewHolder(View itemView, Context mContext) {
            super(itemView);
            this.context = mContext;
            ivImage = itemView.findViewById(R.id.ivImage);
            ivSelected = itemView.findViewById(R.id.ivSelected);
            cardViewMain = itemView.findViewById(R.id.cardViewMain);
        }
    }

}
