/*
 * Browses a folder tree on a remote device over an SSUDP FTP link, shows its entries as a
 * checkable list, and downloads or deletes the checked files. Listing is a round trip: message 9
 * on myHandler clears the rows and calls lsdir for pathName, each reply is posted back to the UI
 * thread as a row, and a null entry ends the listing with message 16, which shows or hides the
 * empty view. Downloads go through mDownLoadQueue, which a background worker drains one file at a
 * time, steered by current_status, which the progress listener moves to complete or error.
 * onResume starts the worker, and onPause stops it, clears the queue and cancels the running
 * transfer.
 */
package com.evrino.robot.look;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrino.robot.R;
import com.evrino.robot.look.adapter.FileListAdapter;
import com.evrino.robot.look.modul.DownloadMD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPFtp;

public class RemoteFileListMgr extends Fragment implements View.OnClickListener, FileListAdapter.CheckboxListener {
    private ListView listView;
    private Button btn_videoCur;
    private Button btn_download;
    private ImageView img_download;
    private LinearLayout ly_noresources;
    private TextView tv_back_to_camlist;
    private Button switch_to_myDownloadMgr;
    private CheckBox box;
    private FileListAdapter adapter;
    private View view;
    private List<DownloadMD> list;
    /**
     * Files waiting to download. The UI thread adds to it and the worker thread polls it, and both
     * calls are thread-safe on a LinkedBlockingQueue. A row sent twice is queued twice.
     */
    private BlockingQueue<DownloadMD> mDownLoadQueue = new LinkedBlockingQueue<>();
    private final String TAG = "FileList_Mgr";
    private boolean exit = false;
    private volatile Thread worker;
    private boolean isAllChecked = false;
    /**
     * Remote folder shown now. It starts at the root, or at the photo or video folder when
     * file_type is not "all". localPath strips its first 20 characters, the root prefix.
     */
    private String pathName = "/mnt/UDISK/sdmmc/usr";
    private String myPhotoPath = "/mnt/UDISK/sdmmc/usr/camphoto";
    private String myRecordPath = "/mnt/UDISK/sdmmc/usr/camvideo";
    private String prevName = "";
    /**
     * pathLens[d] is the length pathName had at depth d, so going up can cut the path back to it.
     * Only 30 levels fit.
     */
    private int pathLens[] = new int[30];
    private int deep = 0;
    /**
     * Set from a navigation click until that listing's end marker arrives. Clicks in between are
     * ignored, so no second listing starts while one is filling the list.
     */
    private boolean isFtping = false;
    /**
     * File the worker took last. The handler and the progress listener find its row by matching
     * both name and size.
     */
    DownloadMD downloadMD;
    /**
     * The worker polls only in init, complete or error. In ing it takes no new file until the
     * progress listener or its own branches report an end.
     */
    private int download_status_error = -1,download_status_complete =1;
    private int download_status_ing = 0,download_status_init = 2;
    private int current_status = download_status_init;
    private String file_type;//区分文件类型，传过来
    private SSUDPClient mCLient;
    private SSUDPFtp ssudpFtp;

    public RemoteFileListMgr(SSUDPClient client, SSUDPFtp ftp){
        mCLient = client;
        ssudpFtp = ftp;
        pageName = this.getClass().getSimpleName();
    }
    private String pageName;
    /**
     * Called once per directory entry by lsdir. Code 0 with an entry adds a row, and a null entry
     * marks the end of the listing.
     */
    private SSUDPFtp.getFileNameListener mGetFileName = new SSUDPFtp.getFileNameListener() {

        public void getFileName(final int code, final SSUDPFtp.FileAttrib attrib) {
            // Called on the link's thread; the rows change on the UI thread, as the list view needs.
            myHandler.post(new Runnable() {
                public void run() {
                    if(code == 0){
                        if(attrib != null){
                            DownloadMD fileMD = new DownloadMD();
                            fileMD.setFilename(attrib.name);
                            fileMD.setDeep(deep);
                            if (attrib.isdir == 1) {
                                fileMD.setIsdir("yes");
                            } else {
                                fileMD.setIsdir("no");
                            }
                            fileMD.setFilesize(attrib.fsize);
                            fileMD.setCtime(attrib.ctime);
                            fileMD.setIsChecked("no");
                            fileMD.setIsDownloading("no");
                            fileMD.setProcess(0);
                            // The ".." entry goes first so the parent link tops the list. It
                            // appears only in the "all" view, so the photo and video views stay in
                            // their fixed folder.
                            if (fileMD.getFilename().equals("..")) {
                               if(file_type.equals("all")){//区分fragment 如果是全部则显示..
                                   list.add(0, fileMD);
                               }
                            } else {
                                list.add(fileMD);
                            }
                        }
                    }
                    // End marker: message 16 refreshes the list or shows the empty view, and
                    // clearing isFtping lets the next click navigate.
                    if(attrib == null){
                        myHandler.sendEmptyMessage(16);
                        isFtping = false;
                    }
                }
            });
        }
    };
    private FileListAdapter.OnItemClickListener mOnItemClick = new FileListAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(int position, String filename) {
            if (!isFtping) {
                isFtping = true;
                // Going up: with deep 1 and pathName "/mnt/UDISK/sdmmc/usr/camphoto", deep drops
                // to 0 and the path is cut to pathLens[0] = 20 characters, "/mnt/UDISK/sdmmc/usr".
                // At depth 0, deep stays 0 and the path is cut to its own start length, so it does
                // not change.
                if (filename.equals("..")) {
                    if (deep > 0) deep = deep - 1;
                    pathName = pathName.substring(0, pathLens[deep]);
                } else {
                    // The current length is saved before appending, so the matching ".." click
                    // restores the path exactly.
                    pathLens[deep] = pathName.length();
                    deep = deep + 1;
                    prevName = filename;
                    pathName = pathName + "/" + filename;
                }
                myHandler.sendEmptyMessage(9);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_filemgr_remote, container, false);
        // The fragment needs a "file_type" argument. "photo" starts in the photo folder, and any
        // other value but "all" starts in the video folder.
        file_type = getArguments().getString("file_type");
        if(!file_type.equals("all")){
            if(file_type.equals("photo")){
                pathName = myPhotoPath;
            }else{
                pathName = myRecordPath;
            }
        }
        list = new ArrayList<>();
        // Depth 0 gets the start folder's length, so ".." at the top never cuts above it.
        pathLens[0] = pathName.length();
        initView();
        adapter = new FileListAdapter(getActivity(), list);
        adapter.setCheckboxListener(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(mOnItemClick);
        myHandler.sendEmptyMessage(9);
        return view;
    }

    /**
     * Maps a file in the current remote folder to a local path by replacing the 20-character
     * remote root with the client's local root. For example, folder
     * "/mnt/UDISK/sdmmc/usr/camphoto" and file "a.jpg" give root + "/camphoto/a.jpg". Returns null
     * if the canonical result lies outside the canonical root, as with a name holding "../", or if
     * resolving throws.
     */
    private String localPath(String fileName) {
        String LocalFilePath = FilePathManager.getInstance().getUsrPath(mCLient.clientCfg.strcid);
        String path = LocalFilePath + pathName.substring(20) + "/" + fileName;
        try {
            String base = new File(LocalFilePath).getCanonicalPath();
            // Without the trailing separator, a sibling such as ".../usr2/x" would pass a prefix
            // test against ".../usr".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // The unresolved path is returned; the canonical form is only used for the check.
        return path;
    }
    private void AddDownLoad(DownloadMD down) {
        mDownLoadQueue.add(down);
    }
    /**
     * 初始化下载队列
     *
     */
    private void initDownLoadQueue() {
        // Only the latest worker runs: one left from a pause that ended within its sleep stops.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!exit && worker == Thread.currentThread()) {
                    // This gives one file at a time: the next item is taken only after the status
                    // has left ing.
                    if (current_status == download_status_init||current_status == download_status_complete||current_status == download_status_error) {
                        try {
                            Thread.sleep(1000);
                            // Checked again after the sleep, so a worker replaced while sleeping
                            // takes nothing from the queue.
                            if (worker != Thread.currentThread())
                                break;
                            downloadMD = mDownLoadQueue.poll();
                            if (downloadMD != null) {
                                current_status = download_status_ing;
                                if (downloadMD.getIsdir().toString().equals("no")) {
                                    // The checked flag is read at take time, so a row unchecked
                                    // after queuing is skipped and marked complete, which lets the
                                    // next item go.
                                    if (downloadMD.getIsChecked().toString().equals("yes")) {
                                        String local = localPath(downloadMD.getFilename().toString());
                                        // A rejected path ends this item as an error, and continue
                                        // polls again without waiting for a progress call.
                                        if (local == null) {
                                            current_status = download_status_error;
                                            continue;
                                        }
                                        new File(local).getParentFile().mkdirs();
                                        // The remote path uses the pathName current now, not the
                                        // one at queue time. Progress and the end status come back
                                        // through mOnProgress.
                                        ssudpFtp.downLoadFile(local,
                                                pathName + "/" + downloadMD.getFilename().toString(),
                                                downloadMD.getFilesize(),
                                                mOnProgress);
                                    }else{
                                        current_status = download_status_complete;
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                System.out.println("RemoteFile thread Exit");
            }
        });
        worker.start();
    }
    private void initView() {
        ly_noresources = (LinearLayout) view.findViewById(R.id.ly_noresources);
        listView = (ListView) view.findViewById(R.id.filelist);
        img_download = (ImageView) view.findViewById(R.id.img_download);
        img_download.setOnClickListener(this);
        ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_download: //下载
                // If the link is busy, nothing is queued and a toast says so. Otherwise each
                // checked file row, never a folder, is queued in list order.
                if(ssudpFtp.isBusy()){
                    Toast.makeText(getContext(), "Connect busy", Toast.LENGTH_LONG).show();
                }else {
                    for (int i = 0; i < list.size(); i++) {
                        DownloadMD fileMD = list.get(i);
                        if (fileMD.getIsdir().toString().equals("no")) {
                            if (fileMD.getIsChecked().toString().equals("yes")) {
                                AddDownLoad(fileMD);
                            }
                        }
                    }
                }
                break;
            case R.id.img_delete:
                //删除
                for (int i = 0; i < list.size(); i++) {
                    DownloadMD fileMD = list.get(i);
                    // Deletes the checked files in the shown folder and unchecks every file row.
                    // Folders are never deleted. The reload below then drops the removed rows.
                    if (fileMD.getIsdir().toString().equals("no")) {
                        if (fileMD.getIsChecked().toString().equals("yes")) {
                            ssudpFtp.deleteFile(pathName + "/" + fileMD.getFilename().toString());
                            System.out.println(pathName + "/" + fileMD.getFilename().toString());
                        }
                        fileMD.setIsChecked("no");
                    }
                }
                myHandler.sendEmptyMessage(9);
                break;
        }

    }



    @Override
    public void sendStatu(boolean isChecked, int position) {
        // Checkbox callback: position indexes list directly. The flag is stored as the strings
        // "yes" and "no", which the download, delete and worker checks compare against.
        DownloadMD fileMD = list.get(position);
        if(isChecked == true) {
            fileMD.setIsChecked("yes");
        }else{
            fileMD.setIsChecked("no");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the queue and setting exit end the worker's loop, and the running transfer is
        // asked to cancel.
        mDownLoadQueue.clear();
        exit = true;
        ssudpFtp.cancelDownlaod();
        if(getUserVisibleHint()){
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        exit = false;
        // exit is cleared first; otherwise the new worker's loop would end at once.
        initDownLoadQueue();
        if(getUserVisibleHint()){
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes from the pager are reported only while resumed. Before that, onResume
        // reports them itself.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        if (isVisibleToUser) {
            if(pageName != null){
                Log.i("RemoteFileFragment", pageName + " - display - " + (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint" : "onResume"));
            }
        } else {
            if(pageName != null){
                Log.w("RemoteFileFragment", pageName + " - hidden - " + (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint" : "onPause"));
            }
        }
    }
    /**
     * Built on the thread that creates the fragment, so its messages run on the UI thread. Codes:
     * 8 for progress, 9 for reload, 16 when a listing or a download ends.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    // Puts the latest percent on each row whose name and size match the file in
                    // transfer.
                    for (int i = 0; i < list.size(); i++)
                    {
                        if((downloadMD != null)&&
                                (downloadMD.getFilename().equals(list.get(i).getFilename()))&&
                                (downloadMD.getFilesize() == list.get(i).getFilesize())){
                            list.get(i).setProcess(ftpprogress);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 9:
                    // Rows are emptied and shown empty before lsdir, so the replies fill a blank
                    // list.
                    while(list.size()>0){
                        list.remove(0);
                    }
                    adapter.notifyDataSetChanged();
                    ssudpFtp.lsdir(pathName, mGetFileName);
                    break;
                case 16:
                    // With rows, the empty view is hidden and the list refreshed; with none, the
                    // empty view is shown.
                    if(list.size()>0){
                        ly_noresources.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }else{
                        ly_noresources.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    private int ftpprogress = 0;
    private SSUDPFtp.OnProgressChangeListener mOnProgress = new SSUDPFtp.OnProgressChangeListener() {
        @Override
        public void OnProgressChange(int code, int percent) {

            switch (code) {
                case 0: //下载中
                    current_status = download_status_ing;
                    // A message is posted only on a change, so repeated reports of, say, 42 cause
                    // one list refresh.
                    if (!(ftpprogress == percent)) {
                        ftpprogress = percent;
                        myHandler.sendEmptyMessage(8);
                    }
                    break;
                case -1:
                    current_status = download_status_error;
                    // falls through: an error is handled like completion
                case 1: //complete
                    // Complete lets the worker poll the next file. For code -1 this overwrites the
                    // error status set just above.
                    current_status = download_status_complete;
                    // The finished file's rows are unchecked, so a later download press does not
                    // queue them again, and message 16 refreshes the list.
                    for (int i = 0; i < list.size(); i++)
                    {
                        if((downloadMD != null)&&
                                (downloadMD.getFilename().equals(list.get(i).getFilename()))&&
                                (downloadMD.getFilesize() == list.get(i).getFilesize())){
                            list.get(i).setIsChecked("no");
                            myHandler.sendEmptyMessage(16);
                        }
                    }
                    break;
            }
        }
    };
}
