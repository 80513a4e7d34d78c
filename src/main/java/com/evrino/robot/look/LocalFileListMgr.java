/*
 * Lists a folder on the phone and uploads the ticked files to the matching folder on the robot
 * through the SSUDPFtp passed in. A tap on a folder changes pathName and deep, clears the upload
 * queue and posts message 9, which rebuilds the list from the file system on the handler's thread.
 * The upload button queues ticked files, and a background thread polls that queue once a second.
 * It starts the next upload only when current_status says no upload is running. The progress
 * listener moves current_status on and posts messages 8 and 16, which update the matching row.
 * onPause stops the loop and cancels the transfer, and onResume restarts the loop and lists the
 * folder again.
 */
package com.evrino.robot.look;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evrino.robot.R;
import com.evrino.robot.look.adapter.LocalFileListAdapter;
import com.evrino.robot.look.modul.UploadMD;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPFtp;

/**
 * The phone's side of Cloud_disk (page 1): the robot's local folder, as RemoteFileListMgr shows the
 * robot's own, with ticked files uploaded to the same place on the robot through the shared
 * SSUDPFtp.
 */
public class LocalFileListMgr extends Fragment implements View.OnClickListener, LocalFileListAdapter.CheckboxListener {
    private ListView listView;
    private LinearLayout ly_noresources;
    private LocalFileListAdapter adapter;
    private View view;
    private List<UploadMD> list;
    /**
     * Filled by the upload button and drained one entry at a time by the upload thread; cleared on
     * every folder change and on pause.
     */
    private BlockingQueue<UploadMD> mUpLoadQueue = new LinkedBlockingQueue<>();
    private Thread mUpLoadThread;
    /**
     * Set in onPause so the upload loop ends after its current one-second sleep; cleared again in
     * onResume.
     */
    private boolean exit = false;
    // The local user folder mirrors the robot's /mnt/UDISK/sdmmc/usr (see RemoteFileListMgr.localPath).
    private String remotePath = "/mnt/UDISK/sdmmc/usr";
    private String usrPath;
    private String pathName;
    /**
     * Levels below the starting folder: 0 at the start and one more per folder entered; it is also
     * stamped on each listed entry.
     */
    private int deep = 0;
    /**
     * Entry being uploaded or last uploaded; written by the upload thread and read by the handler
     * to find its row.
     */
    UploadMD uploadMD;
    private int upload_status_error = -1, upload_status_complete = 1;
    private int upload_status_ing = 0, upload_status_init = 2;
    /**
     * The upload thread starts a new file only in init, complete or error; ing holds it until the
     * progress listener reports an end.
     */
    private int current_status = upload_status_init;
    private String file_type;//区分文件类型，传过来
    private SSUDPClient mCLient;
    private SSUDPFtp ssudpFtp;

    /**
     * The client's cid chooses the local folders, and the ftp carries every upload.
     */
    public LocalFileListMgr(SSUDPClient client, SSUDPFtp ftp) {
        mCLient = client;
        ssudpFtp = ftp;
    }

    private LocalFileListAdapter.OnItemClickListener mOnItemClick = new LocalFileListAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(int position, String filename) {
            // Folders come with position -1; a file tap does nothing.
            if (position == -1) {
                if (filename.equals("..")) {
                    // At the root ".." stays there, as on the robot's page.
                    if (deep > 0) {
                        deep = deep - 1;
                        pathName = new File(pathName).getParent();
                    }
                } else {
                    deep = deep + 1;
                    // E.g. pathName /x/usr and a tap on camphoto give /x/usr/camphoto with deep 1;
                    // ".." then gives /x/usr with deep 0 again.
                    pathName = pathName + "/" + filename;
                }
                // Uploads still waiting belong to the folder being left.
                mUpLoadQueue.clear();
                myHandler.sendEmptyMessage(9);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_filemgr_local, container, false);
        // The fragment must be given arguments; getArguments returns null without them and this
        // line then throws.
        file_type = getArguments().getString("file_type");
        // usrPath is the prefix cut from pathName to build the robot-side folder of each upload.
        usrPath = FilePathManager.getInstance().getUsrPath(mCLient.clientCfg.strcid);
        // The same roots as the robot's page: "all" is the whole folder, "photo" the photos and
        // anything else the recordings.
        if ("all".equals(file_type)) {
            pathName = usrPath;
        } else if ("photo".equals(file_type)) {
            pathName = FilePathManager.getCamPhotoPath(mCLient.clientCfg.strcid);
        } else {
            pathName = FilePathManager.getCamVideoPath(mCLient.clientCfg.strcid);
        }
        deep = 0;
        list = new ArrayList<>();
        ly_noresources = (LinearLayout) view.findViewById(R.id.ly_noresources);
        listView = (ListView) view.findViewById(R.id.filelist);
        view.findViewById(R.id.btn_upload_local).setOnClickListener(this);
        adapter = new LocalFileListAdapter(getActivity(), list);
        adapter.setCheckboxListener(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(mOnItemClick);
        return view;
    }

    /**
     * Flags are kept as "yes"/"no" strings; a new entry starts unticked, not downloading and at 0
     * percent.
     */
    private UploadMD fileMD(String name, boolean isdir, long size, long ctime) {
        UploadMD fileMD = new UploadMD();
        fileMD.setFilename(name);
        fileMD.setDeep(deep);
        fileMD.setIsdir(isdir ? "yes" : "no");
        fileMD.setFilesize(size);
        fileMD.setCtime(ctime);
        fileMD.setIsChecked("no");
        fileMD.setIsDownloading("no");
        fileMD.setProcess(0);
        return fileMD;
    }

    /**
     * The upload queue: one file at a time, each to the robot folder that mirrors the shown one.
     */
    private void initUpLoadQueue() {
        mUpLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!exit) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Anything but ing lets the next file start, so a failed upload does not stop
                    // the queue.
                    if (current_status == upload_status_init || current_status == upload_status_complete || current_status == upload_status_error) {
                        uploadMD = mUpLoadQueue.poll();
                        if (uploadMD != null) {
                            // Set before the transfer so the next poll, a second later, cannot
                            // start another file.
                            current_status = upload_status_ing;
                            // The tick is read at poll time, so a file unticked after queuing is
                            // skipped.
                            if (uploadMD.getIsChecked().equals("yes")) {
                                String name = uploadMD.getFilename();
                                // E.g. usrPath /x/usr, pathName /x/usr/camphoto and name a.jpg
                                // send /x/usr/camphoto/a.jpg to
                                // /mnt/UDISK/sdmmc/usr/camphoto/a.jpg; pathName has to begin with
                                // usrPath.
                                if (ssudpFtp.uploadFile(pathName + "/" + name,
                                        remotePath + pathName.substring(usrPath.length()) + "/" + name,
                                        1, mOnProgress) != 0) {
                                    // A nonzero return ends this file at once; on 0 the status
                                    // stays ing until the listener reports 1 or -1.
                                    current_status = upload_status_error;
                                }
                            } else {
                                // Unticked after it was queued.
                                current_status = upload_status_complete;
                            }
                        }
                    }
                }
            }
        });
        mUpLoadThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload_local: //上传
                // While a transfer is busy, nothing is queued and the ticks stay as they are.
                if (ssudpFtp.isBusy()) {
                    Toast.makeText(getContext(), "Connect busy", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        UploadMD fileMD = list.get(i);
                        // Folders are never uploaded, and files already waiting in the queue are
                        // skipped.
                        if (fileMD.getIsdir().equals("no") && fileMD.getIsChecked().equals("yes")
                                && !mUpLoadQueue.contains(fileMD)) {
                            mUpLoadQueue.add(fileMD);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void sendStatu(boolean isChecked, int position) {
        // position indexes list as the adapter shows it.
        UploadMD fileMD = list.get(position);
        if (isChecked == true) {
            fileMD.setIsChecked("yes");
        } else {
            fileMD.setIsChecked("no");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The queue is emptied first so the loop finds nothing more to start before it stops.
        mUpLoadQueue.clear();
        exit = true;
        // Ends the running transfer, and its final callback may still arrive after this.
        ssudpFtp.cancelUpload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the alive check: a thread still in its last sleep then keeps running, and
        // no second one is started.
        exit = false;
        if (mUpLoadThread == null || !mUpLoadThread.isAlive()) {
            initUpLoadQueue();
        }
        // Files taken or downloaded meanwhile show up.
        myHandler.sendEmptyMessage(9);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Coming to this page after downloads on the robot's page lists them.
        if (isVisibleToUser && isResumed()) {
            myHandler.sendEmptyMessage(9);
        }
    }

    /**
     * Message 8 shows upload progress, 9 lists the current folder, 16 ends an upload (arg1 is the
     * SSUDPFtp status, 1 done or -1 failed).
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                case 16:
                    // Only rows whose name and size both match uploadMD change; with no upload
                    // yet, uploadMD is null and no row changes.
                    for (int i = 0; i < list.size(); i++) {
                        // By name and size, so the row is found again after the folder is listed anew.
                        if ((uploadMD != null) &&
                                (uploadMD.getFilename().equals(list.get(i).getFilename())) &&
                                (uploadMD.getFilesize() == list.get(i).getFilesize())) {
                            if (msg.what == 8) {
                                // ftpprogress is written by the listener before it posts message
                                // 8.
                                list.get(i).setProcess(ftpprogress);
                            } else {
                                // A finished file is unticked, so pressing upload again does not
                                // send it twice; progress shows 100 on success and 0 on failure.
                                list.get(i).setIsChecked("no");
                                list.get(i).setProcess(msg.arg1 == 1 ? 100 : 0);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 9:
                    list.clear();
                    // As on the robot's page, ".." heads the whole folder only.
                    if ("all".equals(file_type)) {
                        list.add(fileMD("..", true, 0, 0));
                    }
                    // listFiles gives null for a missing or unreadable folder, which then lists as
                    // empty.
                    File[] files = new File(pathName).listFiles();
                    if (files != null) {
                        // File's natural order compares path names, so entries come out sorted by
                        // name.
                        Arrays.sort(files);
                        for (File file : files) {
                            // lastModified is in milliseconds; ctime is kept in seconds.
                            list.add(fileMD(file.getName(), file.isDirectory(), file.length(), file.lastModified() / 1000));
                        }
                    }
                    // In "all" mode the ".." row keeps the list non-empty, so the empty panel
                    // shows only for photo and video folders.
                    if (list.size() > 0) {
                        ly_noresources.setVisibility(View.GONE);
                    } else {
                        ly_noresources.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last percent reported, e.g. repeated reports of 42 post message 8 only once.
     */
    private int ftpprogress = 0;
    private SSUDPFtp.OnProgressChangeListener mOnProgress = new SSUDPFtp.OnProgressChangeListener() {
        @Override
        public void OnProgressChange(int code, int percent) {
            switch (code) {
                case 0: //上传中
                    current_status = upload_status_ing;
                    if (!(ftpprogress == percent)) {
                        ftpprogress = percent;
                        myHandler.sendEmptyMessage(8);
                    }
                    break;
                case -1:
                case 1: //complete
                    // Either end frees the upload thread for the next file; the message carries
                    // code in arg1 for the row update.
                    current_status = code == 1 ? upload_status_complete : upload_status_error;
                    myHandler.obtainMessage(16, code, 0).sendToTarget();
                    break;
            }
        }
    };
}
