package com.solrilix.baidu.downfile;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.solrilix.baidu.App;
import com.solrilix.baidu.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

/**
 * Downloads run one at a time on a worker thread, and the head of mDownList is always the item in
 * progress. The handler delivers callbacks and removes finished or abandoned items. The queue is
 * changed, and read by the worker, only under this task's lock.
 */
public class DownloadTask {

    private static final int MSG_DOWN_PROCESS = 1;
    private static final int MSG_DOWN_ERROR = 2;
    private static final int MSG_DOWN_DELAY = 3;

    /**
     * Static but reassigned by every constructor, so all instances share one queue, and creating a
     * new DownloadTask discards entries queued earlier.
     */
    private static LinkedList<DownloadData> mDownList=null;

    DownLoadThread downThread = null;

    public static void log(String msg){
        App.getInstance().getLog().logD(LogUtils.Tags.DownFile, msg);
    }
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the task must be
     * created on a thread that has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWN_PROCESS:
                    if(mDownList.size()>0){
                        DownloadData downdata = mDownList.getFirst();
                        // 100 means the head is complete. It is removed before its callback runs.
                        if(msg.arg1 == 100){
                            synchronized (DownloadTask.this) { mDownList.removeFirst(); }
                            downdata.downFinish();
                        }
                        else{
                            log("down--precess="+downdata.getDownSize()
                                    +","+downdata.getTotalSize());
                            downdata.downProcess(msg.arg1);
                        }
                    }
                    break;
                case MSG_DOWN_ERROR:
                    log("MSG_DOWN_ERROR");
                    // arg1 0 means attempts are used up and the head is dropped; 1 keeps it for
                    // another try.
                    DownloadData downdata = mDownList.getFirst();
                    downdata.downError();
                    if(msg.arg1==0){
                        synchronized (DownloadTask.this) { mDownList.removeFirst(); }
                    }
                    break;
                case MSG_DOWN_DELAY:
                    start();
                    break;
            }

            super.handleMessage(msg);

        }
    };


    public DownloadTask(){
        log("DownloadTask");
        mDownList = new LinkedList<DownloadData>();

    }

    public boolean isExist(String url,String filepath){
        for(int i=0;i<mDownList.size();i++){
            DownloadData downtask=mDownList.get(i);
            if(downtask.getUrl().equals(url) &&
                    downtask.getFileName().equals(filepath)){
                return true;
            }
        }
        return false;

    }

    public boolean isDownloading(){
        if(downThread==null)return false;
        return (downThread.running==0?false:true);
    }
    public boolean isExist(String url){
        for(int i=0;i<mDownList.size();i++){
            DownloadData downtask=mDownList.get(i);
            if(downtask.getUrl().equals(url)){
                return true;
            }
        }
        return false;
    }

    public synchronized void addDownFile(String url,String filename,DownloadData.DownCallback downCallback){
        log("addDownFile--url="+url+",filename="+filename);
        // Each entry gets five attempts, counted in CurNum.
        DownloadData downfile = new DownloadData(url,filename,5,0,downCallback);
        mDownList.add(downfile);
        start();
    }

    public synchronized void  addDownFile(String url,DownloadData.DownCallback downCallback){
        log("addDownFile--url="+url);
        DownloadData downfile = new DownloadData(url,Environment.getExternalStorageDirectory()+"/"+url.substring(url.lastIndexOf("/") + 1),5,0,downCallback);
        mDownList.add(downfile);
        start();
    }
    /**
     * A Thread can be started only once, so a terminated worker, or one whose running flag is back
     * at 0 but has not quite ended, is replaced. A live one is guarded by its running flag.
     */
    public synchronized void start() {
        log("DownloadTask--start");
        if (downThread != null) {
            log("downThread is not null");
            if (downThread.running == 0 || downThread.getState()== Thread.State.TERMINATED) {
                log("downThread is done or TERMINATED");
                downThread = null;
                downThread = new DownLoadThread();
            }
        } else {
            log("downThread is null");
            downThread = new DownLoadThread();
        }
        downThread.start();

    }

    public void stop() {
        log("stop");
    }

    public class DownLoadThread extends Thread {
        private static final int BUFFER_SIZE = 1024 * 4 ;
        private volatile int running=0;

        /**
         * Does nothing on an empty queue or while running is not 0. Here 1 means started, 2 means
         * inside run, and 0 means exited or never started. This keeps Thread.start from being
         * called twice.
         */
        public synchronized void start(){
            log("start-"+this.getState().toString());
            if(mDownList.size()<=0){
                log("list is null");
            }
            else if(running!=0){
                log("thread is running");
            }
            else{
                running=1;
                super.start();
            }
        }

        private int mProcess;
        /**
         * Also records the value as the last reported percent.
         */
        public void SendMessage(int what,int process){
            Message m = new Message();
            mProcess = process;
            m.what =what;
            m.arg1=process;
            mHandler.sendMessage(m);
        }
        public void SendDelayMessage(int what,int arg1,int arg2,int nDelay){
            Message m = new Message();
            m.what = what;
            m.arg1=arg1;
            m.arg2=arg2;
            mHandler.sendMessageDelayed(m, nDelay);
        }

        public void run(){

            RandomAccessFile fos = null;
            BufferedInputStream bis = null;

            running=2;
            log("thread running");

            while(!this.isInterrupted()){
                // Leaves the loop on an empty queue or with no network. The head stays queued
                // either way. On an empty queue running is cleared under the lock, so a download
                // added after this check finds it 0 and starts a new worker.
                DownloadData downdata;
                synchronized (DownloadTask.this) {
                if(mDownList.size()<=0){
                    running=0;
                    break;
                }
                else{
                    if(!App.getInstance().getNetWorkManager().isNetWorkCntedOrCnting())
                        break;
                    log("thread get data");
                }
                downdata = mDownList.getFirst();
                }
                if(downdata==null){
                    log("data is null");
                    break;
                }
                try {
                    // A finished entry waits in one-second sleeps until the handler removes it
                    // after the 100 message.
                    if(downdata.getStatus()==3){//下载完成数据
                        Thread.sleep(1000);
                        log("data is finish,sleep(1000)");
                        continue;
                    }
                    downdata.setStatus(1);
                    SendMessage(MSG_DOWN_PROCESS,0);

                    URL url = new URL(downdata.getUrl());
                    URLConnection conn = url.openConnection();
                    log("openConnection");
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(30000);
                    if(downdata.getTotalSize() == 0)
                    {
                        // This second connection only reads the length. getContentLength gives -1
                        // when it is unknown, and then the file is read to the end of the stream.
                        URL url2 = new URL(downdata.getUrl());
                        URLConnection conn2 = url2.openConnection();
                        downdata.setTotalSize(conn2.getContentLength());
                        if(conn2 instanceof HttpURLConnection) ((HttpURLConnection)conn2).disconnect();
                    }

                    File file = new File(downdata.getFileName());
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len = 0;

                    conn.setAllowUserInteraction(true);
                    // 设置范围，格式为Range：bytes x-y; with no known length, bytes x- (to the end).
                    conn.setRequestProperty("Range", "bytes=" + downdata.getDownSize() + "-" + (downdata.getTotalSize() > 0 ? downdata.getTotalSize() : ""));

                    fos = new RandomAccessFile(file, "rw");
                    fos.seek(downdata.getDownSize());

                    bis = new BufferedInputStream(conn.getInputStream());
                    log("url="+downdata.getUrl()+",filename="+downdata.getFileName()
                            +",TotalSize="+downdata.getTotalSize()+",downsize="+downdata.getDownSize());
                    // Integer percent: 2500 of 10000 bytes gives 25.
                    mProcess = Double.valueOf(downdata.getDownSize()*1.0 / downdata.getTotalSize()*100).intValue();
                    log("start read data");
                    while (downdata.getDownSize() < downdata.getTotalSize() || downdata.getTotalSize() < 0) {
                        len = bis.read(buf, 0, BUFFER_SIZE);
                        // With no length given, the end of the stream is the end of the file.
                        if(len==-1 && downdata.getTotalSize() < 0){
                            downdata.setTotalSize(downdata.getDownSize());
                            downdata.setStatus(3);
                            SendMessage(MSG_DOWN_PROCESS,100);
                            break;
                        }
                        // The stream ended before the total was reached. The entry is marked
                        // failed, the handler reports it and the loop exits, but the head is not
                        // removed.
                        if(len==-1){
                            downdata.setStatus(2);
                            log("read data error");
                            SendMessage(MSG_DOWN_ERROR,1);
                            break;
                        }
                        fos.write(buf, 0, len);
                        downdata.setDownSize(downdata.getDownSize() + len);
                        int process = Double.valueOf(downdata.getDownSize()*1.0 / downdata.getTotalSize()*100).intValue();
                        // A message goes out only when the integer percent changes, so there are
                        // at most about 101 per download, and none while the length is unknown.
                        if(process != mProcess && downdata.getTotalSize() > 0){
                            if(process==100)  downdata.setStatus(3);
                            SendMessage(MSG_DOWN_PROCESS,process);
                        }
                    }

                    log("end read data");
                    bis.close();
                    fos.close();
                    Thread.sleep(1000);
                } catch (Exception e) {
                    log("thread error");
                    downdata.setStatus(2);
                    // The file and stream opened before the error are closed. The error is
                    // reported once, by the handler, for the message sent below.
                    try {
                        if(bis != null) bis.close();
                        if(fos != null) fos.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if(App.getInstance().getNetWorkManager().isNetWorkCntedOrCnting() == true ){
                        downdata.setCurNum(downdata.getCurNum()+1);
                        log("curnum="+downdata.getCurNum()+",maxnum="+downdata.getMaxNum());
                        if(downdata.getCurNum() < downdata.getMaxNum()){
                            SendMessage(MSG_DOWN_ERROR,1);
                            SendDelayMessage(MSG_DOWN_DELAY,0,0,1000*60);
                            break;
                        }
                        else{
                            SendMessage(MSG_DOWN_ERROR,0);
                            break;
                        }
                    }
                    else{
                        SendMessage(MSG_DOWN_ERROR,1);
                    }
                    e.printStackTrace();
                }
            }
            log("thread exit");
            // Back to 0 so that a later start can launch a fresh worker.
            running=0;
        }
    }

}
