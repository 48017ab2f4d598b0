/*
 * Shows the video and GIF files held in MainActivity.filesListForVideo in a two-column grid. A
 * long press enters a multi-select mode whose items can be shared or downloaded, a plain tap opens
 * a full-screen pager, and pull-to-refresh reloads the list from storage. init and setList run
 * only once isStarted and isVisible are both true, from whichever of onStart or setUserVisibleHint
 * comes second; onStop clears both flags and the selection. isSelected and selectedItemArrayList
 * hold the selection state, and every row re-reads them when it is bound.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.quarario.R;
import com.quarario.activities.MainActivity;
import com.quarario.activities.VideoPagerActivity;
import com.quarario.util.Constants;
import com.quarario.util.Functions;
import com.quarario.util.GenericAdapter;
import com.quarario.util.OnBackPressed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VideoFragment extends Fragment implements OnBackPressed {

    private View view;
    private Context mContext;
    private RecyclerView rvVideoList;
    private LinearLayout llDownloadShareVideo;
    private SwipeRefreshLayout pullToRefresh;
    private TextView tvNoStatusMsg, tvSelectedItemCount;
    private ImageView ivBack, ivShare, ivDownload;

    /**
     * isStarted and isVisible gate init and setList; isSelected marks multi-select mode, which a
     * long press turns on and resetSelection turns off.
     */
    private Boolean isStarted = false, isVisible = false, isSelected = false;
    private static ArrayList<Bitmap> bitmapArrayListForVideo = new ArrayList<>();
    private GenericAdapter genericAdapter;
    /**
     * Holds adapter positions, not files; these positions are what Functions receives for sharing
     * and downloading.
     */
    private ArrayList<Integer> selectedItemArrayList;
    /**
     * Extra keys under which the file list and the tapped position are passed to
     * VideoPagerActivity.
     */
    public static String intentDataList = "videoList";
    public static String intentPosition = "itemPosition";
    private int REQ_CODE = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in view so init can find its children later and Snackbars can anchor to
        // it, so init must not run before this.
        return view = inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before or after onStart: if it comes first, isStarted is still false
        // and nothing runs here, and onStart then sees isVisible true and does the setup.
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
        // Mirrors the check in setUserVisibleHint so setup runs whichever of the two callbacks
        // comes last.
        isStarted = true;
        if (isVisible) {
            init();
            setList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing both flags means the next visible start runs init and setList again, rebuilding
        // listeners and the adapter, and any selection is dropped.
        isStarted = isVisible = false;
        resetSelection();
    }

    /**
     * Each call re-creates selectedItemArrayList, so every setup starts with an empty selection,
     * then wires the empty message, pull-to-refresh and the three action buttons.
     */
    private void init() {
        mContext = getActivity();
        llDownloadShareVideo = view.findViewById(R.id.llDownloadShareVideo);
        rvVideoList = view.findViewById(R.id.rvVideoList);
        tvNoStatusMsg = view.findViewById(R.id.tvNoStatusMsg);
        tvSelectedItemCount = view.findViewById(R.id.tvSelectedItemCount);
        ivBack = view.findViewById(R.id.ivBack);
        ivShare = view.findViewById(R.id.ivShare);
        ivDownload = view.findViewById(R.id.ivDownload);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);
        isSelected = false;
        selectedItemArrayList = new ArrayList<>();
        setNoStatusFound();
        setPullToRefresh();
        onBackArrowClick();
        onShareMultipleClick();
        onDownloadMultiple();
    }

    private void setList() {
        // The binding code reads MainActivity.filesListForVideo directly by adapter position, so
        // the refresh task's clear-and-add shows up after notifyDataSetChanged.
        genericAdapter = new GenericAdapter(mContext, MainActivity.filesListForVideo) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.row_video_item, parent, false);
                return new ItemViewHolder(view, mContext);
            }

            @Override
            public void onBindData(final RecyclerView.ViewHolder holder, Object object) {
                final ItemViewHolder mHolder = (ItemViewHolder) holder;
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.ic_no_image_available);
                requestOptions.error(R.drawable.ic_no_image_available);
                // Glide loads the file by its Uri, showing the placeholder while loading and when
                // loading fails.
                Glide.with(getActivity()).load(Uri.fromFile(new File(MainActivity.filesListForVideo.get(holder.getAdapterPosition()).getAbsolutePath()))).apply(requestOptions).into(mHolder.videoView);
                // Outside select mode every bound row hides its check mark and the action bar, so
                // the redraw after resetSelection clears them all.
                if (!isSelected) {
                    mHolder.ivSelected.setVisibility(View.INVISIBLE);
                    llDownloadShareVideo.setVisibility(View.GONE);
                } else {
                    // In select mode the mark is shown only if this row's position is in the
                    // selected list.
                    mHolder.ivSelected.setVisibility(selectedItemArrayList.contains(holder.getAdapterPosition()) ? View.VISIBLE : View.INVISIBLE);
                }

                mHolder.cardViewMain.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press always enters select mode and then toggles this item like a
                        // tap.
                        isSelected = true;
                        llDownloadShareVideo.setVisibility(View.VISIBLE);
                        if (isSelected) {
                            // Each bind shows the check mark from the selected list; the toggle
                            // follows it.
                            if (mHolder.ivSelected.isShown()) {
                                mHolder.ivSelected.setVisibility(View.INVISIBLE);
                                // Integer.valueOf makes this remove(Object), which removes the
                                // value and not the element at that index; with a list of [5, 0],
                                // remove(5) as an int would throw IndexOutOfBoundsException, while
                                // remove(Integer 5) leaves [0].
                                selectedItemArrayList.remove(Integer.valueOf(holder.getAdapterPosition()));
                            } else {
                                mHolder.ivSelected.setVisibility(View.VISIBLE);
                                selectedItemArrayList.add(holder.getAdapterPosition());
                            }
                        } else {
                            selectedItemArrayList.remove(Integer.valueOf(holder.getAdapterPosition()));
                            mHolder.ivSelected.setVisibility(View.INVISIBLE);
                        }
                        tvSelectedItemCount.setText(selectedItemArrayList.size() + "");
                        // Redraws all rows so each one re-reads isSelected and the selected
                        // positions.
                        notifyDataSetChanged();
                        return true;
                    }
                });

                mHolder.cardViewMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In select mode a tap toggles only this row and updates the count without
                        // redrawing the others; outside it, the pager opens with the whole list
                        // and the tapped position.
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
                            startActivityForResult(new Intent(mContext, VideoPagerActivity.class)
                                    .putExtra(intentDataList, MainActivity.filesListForVideo)
                                    .putExtra(intentPosition, holder.getAdapterPosition()), REQ_CODE);
                        }

                    }
                });
            }
        };
        rvVideoList.setAdapter(genericAdapter);
        rvVideoList.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvVideoList.setHasFixedSize(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the pager, the grid scrolls to the position the pager left in its static
        // lastSelectedVideoPosition, whatever the request or result code.
        rvVideoList.scrollToPosition(VideoPagerActivity.lastSelectedVideoPosition);
    }

    private void setNoStatusFound() {
        try {
            // The message shows only for a list that exists and is empty; a null list takes the
            // else branch and hides it, and any exception is caught and ignored.
            if (MainActivity.filesListForVideo != null && MainActivity.filesListForVideo.size() <= 0) {
                tvNoStatusMsg.setVisibility(View.VISIBLE);
            } else {
                tvNoStatusMsg.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void setPullToRefresh() {
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until RefreshStatus.onPostExecute turns it off.
                new RefreshStatus(mContext).execute();
            }
        });
    }

    /**
     * The try covers calls made before setup has run, such as onStop while the page was never
     * visible, when the views and the adapter are still null.
     */
    private void resetSelection() {
        try {
            isSelected = false;
            if (selectedItemArrayList != null) {
                selectedItemArrayList.clear();
            }

            llDownloadShareVideo.setVisibility(View.GONE);
            // The redraw lets every row's bind hide its check mark, since isSelected is now false.
            genericAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    private void onBackArrowClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
            }
        });
    }

    private void onShareMultipleClick() {
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The selected positions are handed to Functions with the "video" kind; with
                    // nothing selected only a Snackbar appears, and a thrown exception is shown
                    // through share_failed_msg.
                    if (selectedItemArrayList != null && selectedItemArrayList.size() > 0) {
                        Functions.shareMultipleFile(mContext, selectedItemArrayList, "video");
                    } else {
                        Snackbar.make(view, getString(R.string.no_item_selected_msg), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Snackbar.make(view, getString(R.string.share_failed_msg, e.getLocalizedMessage()), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onDownloadMultiple() {
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItemArrayList != null && selectedItemArrayList.size() > 0) {
                    Functions.downloadMultipleStatus(mContext, view, selectedItemArrayList, "video");
                    // The selection is cleared right after the positions are handed to Functions.
                    resetSelection();
                } else {
                    Snackbar.make(VideoFragment.this.view, getString(R.string.no_item_selected_msg), Snackbar.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * doInBackground only queues the rebuild onto the UI thread and returns; the rebuild is queued
     * before onPostExecute, so the redraw sees the new list.
     */
    class RefreshStatus extends AsyncTask {

        private Context context;

        public RefreshStatus(Context mContext) {
            context = mContext;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // The Thread object serves only as a Runnable and is never started, so its run
                // executes on the UI thread.
                getActivity().runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resetSelection();
                        if (MainActivity.filesListForVideo != null) {
                            MainActivity.filesListForVideo.clear();
                            // listFiles returns null when the folder is missing or unreadable; the
                            // check below then leaves the list empty.
                            File[] files = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses").listFiles();
                            if (files != null) {
                                // Oldest first, then reversed so the newest statuses come first
                                Arrays.sort(files, (f1, f2) -> {
                                    // Comparing the sign of the difference avoids an int cast,
                                    // which would flip sign for large gaps; a difference of
                                    // 3,000,000,000 ms cast to int becomes negative.
                                    long value = f1.lastModified() - f2.lastModified();
                                    if (value > 0) {
                                        return 1;
                                    } else if (value == 0) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                });
                                // Arrays.asList is backed by the array, so this reverses files in
                                // place.
                                Collections.reverse(Arrays.asList(files));
                                for (File file : files) {
                                    // Only names ending in .mp4 or .gif are kept, and the match is
                                    // case-sensitive.
                                    if (file.getName().endsWith(".mp4") || file.getName().endsWith(".gif")) {
                                        MainActivity.filesListForVideo.add(file);
                                    }
                                }
                            }
                        }
                    }
                }));

            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return objects;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Redraws the grid from the rebuilt list, updates the empty message, then stops the
            // spinner if the view exists.
            genericAdapter.notifyDataSetChanged();
            setNoStatusFound();

            if (pullToRefresh != null) {
                pullToRefresh.setRefreshing(false);
            }
        }
    }


    /**
     * Holds the thumbnail, the card that takes both click kinds and the overlay frame used as the
     * check mark.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView videoView;
        CardView cardViewMain;
        FrameLayout ivSelected;

        ItemViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            videoView = itemView.findViewById(R.id.videoView);
            cardViewMain = itemView.findViewById(R.id.cardViewMain);
            ivSelected = itemView.findViewById(R.id.ivSelected);

        }
    }

    @Override
    public void onBackPressed() {
        // In select mode back leaves select mode and sets Constants.IS_BACK to false; otherwise it
        // only sets IS_BACK to true.
        if (isSelected) {
            Constants.IS_BACK = false;
            resetSelection();
        } else {
            Constants.IS_BACK = true;
        }
    }
}
