package torlaza.pro.erecorder;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Network checks, one-button alerts and list comparison shared by the screens.
 */
class Utility {

	private Utility() {}

	static boolean checkNetworkConnected(Context context)
	{
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static boolean checkNetworkConnectedWifi(Context context)
	{
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True when the device has a mobile data network, connected or not.
	 */
	static boolean check3GNetworkDevice(Context context)
	{
		return getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
	}

	private static ConnectivityManager getConnectivityManager(Context context)
	{
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void alert(Fragment fragment, String title, String button)
	{
		alert(fragment.getActivity(), title, button);
	}

	static void alert(Context context, String title, String button)
	{
		new AlertDialog.Builder(context).setTitle(title).setPositiveButton(button, null).show();
	}

	static void alertMessageOnly(Fragment fragment, String message, String button)
	{
		new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(button, null).show();
	}

	/**
	 * The indices in a of the names that b lacks: with a = [x, y, z] and b = [y], gives [0, 2].
	 */
	static List<Integer> getDiffIndexListString(List<String> a, List<String> b)
	{
		List<Integer> index_list = new ArrayList<Integer>();
		for(int i = 0; i < a.size(); i++)
		{
			if(!b.contains(a.get(i)))
			{
				index_list.add(i);
			}
		}
		return index_list;
	}
}
