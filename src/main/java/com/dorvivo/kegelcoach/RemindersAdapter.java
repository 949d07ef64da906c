/*
 * Binds each Reminder to a list row. The row shows the time as zero-padded hour and minutes
 * followed by the meridian, and a line of seven weekday labels. Enabled days get a dark-gray
 * background and disabled days get light-gray text. The delete button is tagged with the reminder
 * id, which the activity's delete handler reads back. Rows are recycled through convertView.
 */
package com.dorvivo.kegelcoach;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvivo.kegelcoach.Data.Reminder;

import java.util.ArrayList;

public class RemindersAdapter extends ArrayAdapter<Reminder> {
    public RemindersAdapter(Context context, ArrayList<Reminder> rems) {
        super(context, 0, rems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reminder rem = getItem(position);

        // A recycled row is reused as it is. The text and the delete tag are overwritten below, so
        // nothing from the previous reminder stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item, parent, false);
        }

        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView days = (TextView) convertView.findViewById(R.id.days);

        // For example, Hour 7, Mins 5 and Merdian "AM" give "07:05 AM".
        time.setText(String.format("%02d:%02d %s", rem.Hour, rem.Mins, rem.Merdian));

        // The shortweekdays resource is split on single spaces and must yield at least seven
        // tokens, or the indexing below throws. Each label is padded with a space on both sides so
        // the background highlight has a margin around the text.
        String[] weekdays = getContext().getString(R.string.shortweekdays).split(" ");
        Spannable spanMon = new SpannableString(" "+ weekdays[0] + " ");
        Spannable spanTue = new SpannableString(" "+ weekdays[1] + " ");
        Spannable spanWed = new SpannableString(" "+ weekdays[2] + " ");
        Spannable spanThu = new SpannableString(" "+ weekdays[3] + " ");
        Spannable spanFri = new SpannableString(" "+ weekdays[4] + " ");
        Spannable spanSat = new SpannableString(" "+ weekdays[5] + " ");
        Spannable spanSun = new SpannableString(" "+ weekdays[6] + " ");
        // Days index 0 styles spanSun, which is built from the seventh token, and indexes 1 to 6
        // style the spans built from tokens 0 to 5. The line is then shown in Days order, starting
        // with spanSun.
        if(rem.Days[0]) {
            spanSun.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, spanSun.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spanSun.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, spanSun.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[1]) {
            spanMon.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, spanMon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spanMon.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, spanMon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[2]) {
            spanTue.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, spanTue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spanTue.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, spanTue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[3]) {
            spanWed.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, spanWed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spanWed.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, spanWed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[4]) {
            spanThu.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, spanThu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spanThu.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, spanThu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[5]) {
            spanFri.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, spanFri.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spanFri.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, spanFri.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[6]) {
            spanSat.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, spanSat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spanSat.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, spanSat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // setText replaces any text left from a recycled row. The other six spans are appended
        // after it, and each keeps its own styling.
        days.setText(spanSun);
        days.append(spanMon);
        days.append(spanTue);
        days.append(spanWed);
        days.append(spanThu);
        days.append(spanFri);
        days.append(spanSat);
        ImageButton delete = (ImageButton) convertView.findViewById(R.id.delete);
        // The id is boxed into the tag, and RemindersActivity.onClickDelete parses it back from
        // its string form.
        delete.setTag(rem.Id);
        return convertView;
    }
}
