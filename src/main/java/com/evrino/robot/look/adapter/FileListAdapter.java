/*
 * Binds a list of DownloadMD entries to rows of the camera_fileitem layout for an Android list
 * view. getView reuses recycled rows through ViewHolder, picks an icon from the entry's directory
 * flag and file extension, and shows a date and size line for files. Each row shows either a
 * checkbox or a progress bar, depending on the entry's progress value. Clicks on directory rows go
 * to the OnItemClickListener, and checkbox changes go to the CheckboxListener; both are set from
 * outside after construction, and the checkbox one must be set before any row is bound.
 */
package com.evrino.robot.look.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.look.modul.DownloadMD;
import com.evrino.robot.look.view.DownloadProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

import www.glinkwin.com.glink.Utils.FTPUtils;
import www.glinkwin.com.glink.Utils.FileController;

public class FileListAdapter extends BaseAdapter {

	private Context context;
	private List<DownloadMD> list;
	private FTPClient ftp;
	/**
	 * Recomputed at the start of every getView call from the entry being bound, so it only holds
	 * the flag of the row bound most recently.
	 */
	private boolean isdir;
	private boolean checked = false;
	private FileController fileController;
	private LayoutInflater inflater;

	private OnItemClickListener mOnItemClickListener;
	private CheckboxListener checkboxListener;
	/**
	 * Matching is exact on the leading dot and on case, so only all-lower or all-upper forms such
	 * as .mp4 or .MP4 count; a mixed form like .Mp4 falls through to the unknown icon.
	 */
	private final ArrayList<String> movFileEixt = new ArrayList<String>(
			Arrays.asList(".MKV", ".mkv", ".MOV", ".mov", ".AVI", ".avi",
					".MP4", ".mp4", ".M4V", ".m4v", ".3GP", ".3gp", ".3GPP",
					".3gpp", ".3G2", ".3g2", ".3GPP2", ".3gpp2", ".WMV",
					".wmv"));
	private final ArrayList<String> photoFileEixt = new ArrayList<String>(
			Arrays.asList(".JPG", ".jpg", ".JPEG", ".jpeg", ".GIF", ".gif",
					".PNG", ".png", ".BMP", ".bmp", ".WBMP", ".wbmp"));

	public FileListAdapter(Context context, List<DownloadMD> list) {
		this.context = context;
		this.list = list;
		this.ftp = FTPUtils.getInstance().getftp();
		this.inflater = LayoutInflater.from(context);
		this.fileController = FileController.getInstance();

	}

	@Override
	public int getCount() {
		// The adapter reads the caller's list in place, so the count follows whatever that list
		// holds when the view asks.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Entries mark directories with the text "yes"; any other value is treated as a file.
		this.isdir = list.get(position).getIsdir().toString()
				.equals("yes") ? true : false;

		// Only a fresh row is inflated and has its children looked up; a recycled row brings its
		// ViewHolder back through the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.camera_fileitem, parent,
					false);
			// Row height is one twelfth of FileController.ScreenHeight, e.g. 1920 gives 160.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, fileController
							.ScreenHeight(context) / 12));

			holder.tv_fcreate_time = (TextView) convertView
					.findViewById(R.id.tv_fcreate_time);
			holder.tv_process = (TextView) convertView
					.findViewById(R.id.tv_process);
			holder.download_process = (DownloadProcess) convertView
					.findViewById(R.id.process);
			holder.box = (CheckBox) convertView.findViewById(R.id.id_checkBox);
			holder.tv_filename = (TextView) convertView
					.findViewById(R.id.tv_filename);
			holder.file_icon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind so that it captures this row's position; clicks
		// on file rows trigger no callback, and directories are passed on with their raw,
		// untranslated filename.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {

					if (list.get(position).getIsdir().toString()
							.equals("yes")) {
						mOnItemClickListener.OnItemClick(position,
								list.get(position).getFilename().toString());
					}
				}
			}
		});

		holder.box.setClickable(true);
		// Attached before setChecked below, so restoring the stored state on a recycled row fires
		// sendStatu for this position whenever the box's previous state differs; checkboxListener
		// is called without a null check.
		holder.box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						checkboxListener.sendStatu(isChecked, position);
					}
				});

		if (list.get(position).getIsChecked().toString().equals("yes")) {
			holder.box.setChecked(true);
		} else {
			holder.box.setChecked(false);
		}

		String filename = list.get(position).getFilename().toString();

		// Only top-level directories (deep 0) with one of these five fixed names are shown under a
		// localized string; the click callback still receives the raw name.
		if (list.get(position).getDeep() == 0 && isdir) {
			if (filename.equals("camphoto"))
				filename = context.getString(R.string.str_disk_camphoto);
			else if (filename.equals("camvideo"))
				filename = context.getString(R.string.str_disk_camvideo);
			else if (filename.equals("document"))
				filename = context.getString(R.string.str_disk_document);
			else if (filename.equals("photo"))
				filename = context.getString(R.string.str_disk_photo);
			else if (filename.equals("video"))
				filename = context.getString(R.string.str_disk_movie);
		}

		holder.tv_filename.setText(filename);

		if (isdir) {

			// the first directory entry is shown as the "back" item
			if (position == 0) {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.fileback);
				holder.file_icon.setImageBitmap(bd.getBitmap());
			} else {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.folder_icon);
				holder.file_icon.setImageBitmap(bd.getBitmap());
			}

		} else {
			String fileExit = null;
			// The extension runs from the last dot inclusive, e.g. "clip.mp4" gives ".mp4"; a name
			// with no dot gets the unknown icon.
			int idx = filename.lastIndexOf(".");
			if (idx >= 0) {
				fileExit = filename.substring(filename.lastIndexOf("."));
			}
			if (fileExit == null) {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.unknow_icon);
				holder.file_icon.setImageBitmap(bd.getBitmap());
			} else if (movFileEixt.contains(fileExit)) {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.video_icon);
				holder.file_icon.setImageBitmap(bd.getBitmap());

			} else if (photoFileEixt.contains(fileExit)) {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.picture_icon);
				holder.file_icon.setImageBitmap(bd.getBitmap());

			} else {
				BitmapDrawable bd = (BitmapDrawable) context.getResources()
						.getDrawable(R.drawable.unknow_icon);
				holder.file_icon.setImageBitmap(bd.getBitmap());
			}
		}

		if (isdir == false) {

			// The creation time is held in seconds and scaled to the milliseconds that
			// SimpleDateFormat expects, e.g. 1000000000 becomes 1000000000000.
			long ctime = list.get(position).getCtime();
			ctime = ctime * 1000;
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(ctime);

			long filesize = list.get(position).getFilesize();

			// Sizes use integer division, so 1536 bytes shows as 1KB and 2500000 bytes as 2MB.
			if (filesize < 1024) {
				date = date + "  " + filesize + "B";
			} else if (filesize >= 1024 * 1024) {
				long MBsize = filesize / 1024 / 1024;
				date = date + "  " + MBsize + "MB";
			} else {
				long KBsize = filesize / 1024;
				date = date + "  " + KBsize + "KB";
			}
			holder.tv_fcreate_time.setText(date);
		} else {
			holder.tv_fcreate_time.setText(" ");
		}

		int process = list.get(position).getProcess();

		// 0 and 100 both count as idle and show the checkbox; any other value, e.g. 42, hides the
		// checkbox and shows the bar and the text "42%".
		if (process != 100 && process != 0) {
			holder.box.setVisibility(View.INVISIBLE);
			holder.download_process.setVisibility(View.VISIBLE);
			holder.download_process.setProcess(process);
			holder.tv_process.setVisibility(View.VISIBLE);
			holder.tv_process.setText(process + "%");

		} else {
			holder.download_process.setVisibility(View.INVISIBLE);
			holder.box.setVisibility(View.VISIBLE);
			holder.tv_process.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one row so that binding a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tv_filename;
		CheckBox box;
		TextView tv_process;
		TextView tv_fcreate_time;
		DownloadProcess download_process;
		ImageView file_icon;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void OnItemClick(int position, String filename);
	}

	public void setCheckboxListener(CheckboxListener mcheckboxListener) {
		this.checkboxListener = mcheckboxListener;
	}

	public interface CheckboxListener {
		void sendStatu(boolean isChecked, int position);
	}

}
