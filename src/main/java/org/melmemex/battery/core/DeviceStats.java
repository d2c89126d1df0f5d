/*
 * Samples CPU and memory load from /proc files and the ActivityManager. beginCPUQuery reads the
 * aggregate CPU line and keeps both the current and the previous totals. getCpuUsage turns the
 * difference between the last two samples into a percentage, so it needs at least two
 * beginCPUQuery calls first. getTotalRam parses MemTotal from /proc/meminfo, and getRamUsed caches
 * that total and subtracts the available memory reported by the ActivityManager.
 */
package org.melmemex.battery.core;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class DeviceStats {

	/**
	 * Total RAM in bytes, read lazily; 0 means it has not been read yet.
	 */
	private long m_sTotalRam;
	private ActivityManager m_servMgr;
	private long m_lTotalTimeNow,    m_lTotalTimeBefore;
    private long m_lIdleTimeNow,     m_lIdleTimeBefore;
    
    public DeviceStats(Context context) {
    	 this.m_servMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    }
    
    /**
     * Busy percentage over the last interval. Example: if the total grew by 1000 ticks and idle by
     * 700, the result is 100 - 70000/1000 = 30.
     */
    public long getCpuUsage() {
    	return (100 - (100 * (m_lIdleTimeNow - m_lIdleTimeBefore) / (m_lTotalTimeNow - m_lTotalTimeBefore)));
    }
    
    /**
     * Shifts the current sample into the "before" fields, then reads a new one.
     */
    public void beginCPUQuery() {
    	m_lTotalTimeBefore = m_lTotalTimeNow;
        m_lIdleTimeBefore  = m_lIdleTimeNow;
        long    lCurrTotalTime = 0;
        String  strStats = this.getLines("/proc/stat",1);
        // The first line of /proc/stat starts with "cpu" followed by tick counts; removing that
        // word and trimming leaves space-separated numbers, and all of them are summed as the
        // total.
        String[] str = strStats.replace("cpu","").trim().split(" ");
        for(int i = 0; i < str.length; i++)
        	lCurrTotalTime += Long.parseLong(str[i]);
        // The fourth number is the idle time.
        m_lIdleTimeNow = Long.parseLong(str[3]);
        m_lTotalTimeNow = lCurrTotalTime;
    }
    
    private static RandomAccessFile getFile(String strPath) throws IOException {
        File file = new File(strPath);
        RandomAccessFile raf = new RandomAccessFile(file,"r");
        return raf;
    }
    
    /**
     * Returns up to nLineCount lines joined with no separator, "" when nLineCount is 0 or less,
     * and null if the file cannot be opened or read.
     */
    protected String getLines(String strPath,int nLineCount){
        String strData = "";
        try (RandomAccessFile reader = getFile(strPath)) {
            while(true){
                String strLine = reader.readLine();
                if(strLine == null || nLineCount <= 0) break;
                strData += strLine;
                nLineCount--;
            }
        }catch(Exception ex) { 
        	strData = null;
        }
        return strData;
    }
 
    public long getRamUsed() {
    	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    	m_servMgr.getMemoryInfo(outInfo);
    	// Total RAM does not change, so it is read once and cached.
    	if(m_sTotalRam == 0)
    		m_sTotalRam = getTotalRam();
    	return (m_sTotalRam - outInfo.availMem);
    }
    
    public long getRamUsage() {
    	long lUsed = getRamUsed();
    	// Share of total RAM in use, in whole percent.
    	return ((100 * lUsed)/m_sTotalRam);
    }
 
    public long getTotalRam(){
    	long result = 0;
        // The four lines are joined, and the text before "MemFree" is the MemTotal entry.
        String firstLine = this.getLines("/proc/meminfo",4);
        if(firstLine!=null){  
            String MEM_TOTAL = firstLine.substring(0,firstLine.indexOf("MemFree"));   
            StringTokenizer st = new StringTokenizer(MEM_TOTAL, " ");  
            long lTotal = 0;
            // Labels and the "kB" unit fail to parse and are skipped; only the first number found
            // is kept.
            while (st.hasMoreTokens()){  
            	String strRam = st.nextToken();
                try{
                	long lRam = Long.parseLong(strRam);
                	if(lTotal == 0)
                		lTotal = lRam;
                }catch(Exception ex) {
                }
            }
            // Converts kB to bytes; for example, 2048000 kB gives 2097152000. The result is 0 if
            // the file could not be read.
            result =  lTotal * 1024;
        }
        return result;
    }
}
