package com.zallador.archiver;

/**
 * Interface used for obtaining progress information (in percentage) and log
 * messages of the currently executing workTask as well as for cancelling
 * the work task.
 * 
 * @see com.zallador.archiver.impl.ZipArchiver#setProgressMonitor(ProgressMonitor)
 */
public interface ProgressMonitor {
	
	/**
	 * Update the work progress of the monitored task.
	 * @param workDone a value between 0-1
	 */
	public void workDone(Double workDone);
	
	/**
	 * Update the current progress with a message or log.
	 * @param message
	 */
    public void updateMessage(String message);
    
    /**
     * Check the progress monitor for a cancel operation.
     * @return <code>true</code> if stopping the current
     * work task, <code>false</code> otherwise.
     */
    public boolean operationCanceled();
}
