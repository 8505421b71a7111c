/*
 * Plain field holder for an id, a time, a file name and a synced flag.
 */
package torlaza.pro.erecorder;

class DBData{
	String id;
	String time;
	String filename;
	boolean synced_flag;
}
