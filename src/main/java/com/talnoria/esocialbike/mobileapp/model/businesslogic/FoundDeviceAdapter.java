package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the bikes found by the Bluetooth scan: each row shows the bike's Bluetooth name and, once
 * known, its battery serial.
 */
public class FoundDeviceAdapter extends ArrayAdapter<FoundDeviceItem> {

    public FoundDeviceAdapter(Context context, List<FoundDeviceItem> devices) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        FoundDeviceItem device = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(device.deviceName);
        ((TextView) row.findViewById(android.R.id.text2)).setText(device.batterySerial);
        return row;
    }
}
