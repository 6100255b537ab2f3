/*
 * Holds the state of one queued download: source URL, target file path, attempt count and limit,
 * total and downloaded byte counts, a status code and a callback. DownloadTask creates each entry
 * with limit 5 and count 0. It sets status 1 on starting, 2 on failure and 3 when done, and it
 * calls the three down methods from its handler.
 */
package com.solrilix.baidu.downfile;

public class DownloadData {
    public interface DownCallback{
        public void  DownProcess(int process);
        public void  DownFinished();
        public void  DownError();
    };

    private String mUrl;
    private String mFileName;
    private int mMaxNum;
    private int mCurNum;
    private int mTotalSize;
    /**
     * DownloadTask seeks the file to this offset and requests bytes from it, so a retry resumes
     * where the last attempt stopped.
     */
    private int mDownSize;
    private int mStatus;
    private DownCallback mCallBack;

    /**
     * The callback is not checked, so a null one makes downFinish, downProcess and downError throw
     * NullPointerException.
     */
    public DownloadData(String Url,String fileName,int MaxNum,int CurNum,DownCallback callback){
        mUrl = Url;
        mFileName = fileName;
        mCallBack = callback;
        mTotalSize=0;
        mDownSize=0;
        mStatus=0;
        mMaxNum = MaxNum;
        mCurNum = CurNum;
    }

    public void downFinish(){
        mCallBack.DownFinished();
    }

    public void downProcess(int process){
        mCallBack.DownProcess(process);
    }

    public void downError(){
        mCallBack.DownError();
    }

    public void setUrl(String url){
        mUrl=url;
    }

    public String getUrl(){
        return mUrl;
    }

    public void setFileName(String fileName){
        mFileName=fileName;
    }

    public String getFileName(){
        return mFileName;
    }

    public void setMaxNum(int num){
        mMaxNum=num;
    }

    public int getMaxNum(){
        return mMaxNum;
    }

    public void setCurNum(int num){
        mCurNum = num;
    }

    public int getCurNum(){
        return mCurNum;
    }

    public void setTotalSize(int size){
        mTotalSize=size;
    }

    public int getTotalSize(){
        return mTotalSize;
    }

    public void setDownSize(int size){
        mDownSize=size;
    }
    public int getDownSize(){
        return mDownSize;
    }

    public void setStatus(int Status){
        mStatus=Status;
    }
    public int getStatus(){
        return mStatus;
    }


}
