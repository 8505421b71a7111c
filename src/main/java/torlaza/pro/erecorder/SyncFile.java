/*
 * Holds a file's name, size and two permission flags; the constructor takes upload before
 * download.
 */
package torlaza.pro.erecorder;

class SyncFile
{
	String filename;
	long filesize;
	int permission_download;
	int permission_upload;
	SyncFile(String filename, int permission_upload, int permission_download, long filesize)
	{
		this.filename = filename;
		this.permission_upload = permission_upload;
		this.permission_download = permission_download;
		this.filesize = filesize;
	}
	
}
