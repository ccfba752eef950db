/*
 * Adapts a list of recording file records to list rows. Each row shows the file's start and end
 * time and a type name looked up in the online_video_type string array.
 */
package com.calroro.camplayer.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroro.camplayer.R;
import com.calroro.camplayer.base.CameraTools;
import com.hichip.content.HiChipDefines;

import java.util.List;

// 录像列表：每行显示起止时间和录像类型
public class VideoOnlineListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<HiChipDefines.HI_P2P_FILE_INFO> mFiles;
    private final String[] types;

    public VideoOnlineListAdapter(Context context, List<HiChipDefines.HI_P2P_FILE_INFO> files) {
        mContext = context;
        mFiles = files;
        types = context.getResources().getStringArray(R.array.online_video_type);
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the file.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the text views are looked up again on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_video_online, parent, false);
        }
        // A type index outside the array falls back to the raw number: with three names, type 5
        // shows as "5".
        HiChipDefines.HI_P2P_FILE_INFO file = mFiles.get(position);
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(CameraTools.sdfTimeSec(file.sStartTime.getTimeInMillis())
                + " - " + CameraTools.sdfTimeSec(file.sEndTime.getTimeInMillis()));
        ((TextView) convertView.findViewById(R.id.txt_event)).setText(
                file.u32Type >= 0 && file.u32Type < types.length ? types[file.u32Type] : String.valueOf(file.u32Type));
        return convertView;
    }
}
