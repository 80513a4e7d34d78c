/*
 * Binds a list of UploadMD entries to camera_fileitem rows, using the same icon, date, size and
 * progress rules as the DownloadMD adapter. getView reuses recycled rows through ViewHolder,
 * derives every visible field from the entry at the given position, and chooses between a checkbox
 * and a progress bar from the entry's progress. Every row click goes to the OnItemClickListener,
 * and the position argument tells directories and files apart. Checkbox changes go to the
 * CheckboxListener, which must be set before rows are bound because it is called without a null
 * check.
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
import com.evrino.robot.look.modul.UploadMD;
import com.evrino.robot.look.view.DownloadProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

import www.glinkwin.com.glink.Utils.FTPUtils;
import www.glinkwin.com.glink.Utils.FileController;

public class LocalFileListAdapter extends BaseAdapter {

	private Context context;
	private List<UploadMD> list;
	private FTPClient ftp;
	/**
	 * Overwritten at the start of each getView call; it reflects only the row being bound at that
	 * moment.
	 */
	private boolean isdir;
	private boolean checked = false;
	private FileController fileController;
	private LayoutInflater inflater;

	private OnItemClickListener mOnItemClickListener;
	private CheckboxListener checkboxListener;
	/**
	 * Public and static, so other classes can test an extension against the same lists without an
	 * adapter instance; matching is exact on the dot and on case.
	 */
	public static final ArrayList<String> movFileEixt = new ArrayList<String>(
			Arrays.asList(".MKV", ".mkv", ".MOV", ".mov", ".AVI", ".avi",
					".MP4", ".mp4", ".M4V", ".m4v", ".3GP", ".3gp", ".3GPP",
					".3gpp", ".3G2", ".3g2", ".3GPP2", ".3gpp2", ".WMV",
					".wmv"));
	public static final ArrayList<String> photoFileEixt = new ArrayList<String>(
			Arrays.asList(".JPG", ".jpg", ".JPEG", ".jpeg", ".GIF", ".gif",
					".PNG", ".png", ".BMP", ".bmp", ".WBMP", ".wbmp"));

	public LocalFileListAdapter(Context context, List<UploadMD> list) {
		this.context = context;
		this.list = list;
		this.ftp = FTPUtils.getInstance().getftp();
		this.inflater = LayoutInflater.from(context);
		this.fileController = FileController.getInstance();

	}

	@Override
	public int getCount() {
		// The count is read from the caller's list each time, so additions to it appear once the
		// view asks again.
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

		// Only the exact text "yes" marks a directory; every other value makes the row a file.
		this.isdir = list.get(position).getIsdir().toString()
				.equals("yes") ? true : false;

		// Inflation and view lookup happen only for a new row; a recycled row gets its cached
		// ViewHolder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.camera_fileitem, parent,
					false);
			// Each row is one twelfth of FileController.ScreenHeight tall, e.g. 1280 gives 106
			// after integer division.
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

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {

					// directories are reported with position -1
					if (list.get(position).getIsdir().toString()
							.equals("yes")) {
						mOnItemClickListener.OnItemClick(-1,
								list.get(position).getFilename().toString());
					} else {

						// Files pass their real list position, so a listener can treat 0 or more
						// as a file row and -1 as a directory identified only by filename.
						mOnItemClickListener.OnItemClick(position,
								list.get(position).getFilename().toString());
					}

				}
			}
		});

		holder.box.setClickable(true);
		// Because this listener is set before setChecked below, restoring the entry's state can
		// fire sendStatu for this position while binding, whenever the reused box held the
		// opposite state.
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
		// The selected state is reset on every bind, independently of the checked state restored
		// just above.
		holder.box.setSelected(false);
		String filename = list.get(position).getFilename().toString();

		// Only entries at deep 0 that are directories with one of these five names get a localized
		// label; other names are shown as stored.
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
			int idx = filename.lastIndexOf(".");
			if (idx >= 0) {
				// Reuses idx from above, e.g. "a.b.jpg" gives ".jpg"; a name ending in a dot gives
				// "." and so the unknown icon.
				fileExit = filename.substring(idx);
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
			// The stored time is in seconds and is multiplied by 1000 for the formatter, e.g. 60
			// becomes 60000, one minute past the epoch.
			long ctime = list.get(position).getCtime();
			ctime = ctime * 1000;
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(ctime);

			long filesize = list.get(position).getFilesize();

			// Units switch at 1024 and 1048576 and round down, e.g. 1023 shows 1023B, 1048575
			// shows 1023KB, and 3145728 shows 3MB.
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

		// Values 0 and 100 leave the checkbox visible; anything else, e.g. 7, hides it and shows
		// the bar and "7%".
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
	 * Keeps the child views found for one row so that rebinding a recycled row avoids further
	 * lookups.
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
