/*
 * Lists the ticket types of an event order and lets the user pick one, reporting the pick through
 * EventInterface.showPrice with the ticket's price, key and name. The selected row index lives in
 * the static Constants.ticketSelectItem, so it is shared outside this adapter; every bind reads it
 * to choose selected or unselected styling. Through getTicketCount, the first row bound with
 * tickets left becomes the default choice, once per adapter. Sold-out rows are greyed and get no
 * click listener.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.TicketInfo;
import com.jalvavel.llniu.student.EventInterface;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class EventOrderTicketAdapter extends BaseAdapter {

  private LayoutInflater inflater;

  private List<TicketInfo.MsgBean.TicketBean> mDatas;

  private EventInterface mEventInterface;

  /**
   * True until the first row with tickets left is bound; after that no default choice is reported
   * again by this adapter.
   */
  private boolean isalter = true;
  /**
   * Holds the style case for the row being bound: 0 for sold out, 1 otherwise.
   */
  private int type;

  public EventOrderTicketAdapter(Context mContext, EventInterface i) {
    inflater = LayoutInflater.from(mContext);

    mEventInterface = i;

    mDatas = new ArrayList<>();
  }

  public void setDatas(List<TicketInfo.MsgBean.TicketBean> datas) {
    mDatas.clear();
    mDatas.addAll(datas);

    notifyDataSetChanged();
  }

  public void addDatas(List<TicketInfo.MsgBean.TicketBean> datas) {
    mDatas.addAll(datas);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mDatas.size();
  }

  @Override
  public TicketInfo.MsgBean.TicketBean getItem(int position) {
    return mDatas.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();

      convertView = inflater.inflate(R.layout.item_event_ordere_type, parent, false);

      viewHolder.item = (LinearLayout) convertView.findViewById(R.id.item_event_order_ticket_item);
      viewHolder.ticket = (ImageView) convertView.findViewById(R.id.item_event_order_ticket);
      viewHolder.ticketType = (TextView) convertView.findViewById(R.id.item_event_order_ticket_type);
      viewHolder.ticketHave = (TextView) convertView.findViewById(R.id.item_event_order_ticket_have);
      viewHolder.ticketRMB = (TextView) convertView.findViewById(R.id.item_event_order_ticket_rmb);
      viewHolder.ticketMoney = (TextView) convertView.findViewById(R.id.item_event_order_ticket_money);

      convertView.setTag(viewHolder);

    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    final TicketInfo.MsgBean.TicketBean bean = mDatas.get(position);
    // Tickets left are the total minus those sold, both parsed from strings, and a non-numeric
    // value throws NumberFormatException. With a total of 10 and 3 sold, 7 are left; with 10 and
    // 10 sold, none are left.
    int i = Integer.parseInt(bean.getTicket_count()) - Integer.parseInt(bean.getSelled_count());
    if (bean != null) {
      // Only exactly zero counts as sold out; any other value, negative included, takes the
      // selectable branch.
      if (i == 0) {
        type = 0;
      } else {
        // Called before the switch so that, for the first selectable row, ticketSelectItem already
        // equals this position and the row is drawn as selected.
        getTicketCount(position, bean);
        type = 1;
      }

      switch (type) {
        case 0:
          // Sold-out rows use greyed colours and drop the listener a recycled view may hold.
          viewHolder.item.setBackgroundResource(R.drawable.no_ticket);
          viewHolder.ticket.setImageResource(R.drawable.grey_ticket40);
          viewHolder.ticketType.setTextColor(Color.parseColor("#d0d0d0"));
          viewHolder.ticketHave.setTextColor(Color.parseColor("#d0d0d0"));
          viewHolder.ticketRMB.setTextColor(Color.parseColor("#d0d0d0"));
          viewHolder.ticketMoney.setTextColor(Color.parseColor("#d0d0d0"));
          viewHolder.item.setOnClickListener(null);
          break;
        case 1:
          // 回调出选中的票是哪个，并且该票的价格是多少
          if (Constants.ticketSelectItem == position) {
            viewHolder.item.setBackgroundResource(R.drawable.selected_ticket);
            viewHolder.ticket.setImageResource(R.drawable.blue_ticket);
            viewHolder.ticketType.setTextColor(Color.parseColor("#333333"));
            viewHolder.ticketHave.setTextColor(Color.parseColor("#999999"));
            viewHolder.ticketRMB.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.ticketMoney.setTextColor(Color.parseColor("#ffffff"));
          } else {
            viewHolder.item.setBackgroundResource(R.drawable.noselect_ticket);
            viewHolder.ticket.setImageResource(R.drawable.grey_ticket);
            viewHolder.ticketType.setTextColor(Color.parseColor("#999999"));
            viewHolder.ticketHave.setTextColor(Color.parseColor("#999999"));
            viewHolder.ticketRMB.setTextColor(Color.parseColor("#999999"));
            viewHolder.ticketMoney.setTextColor(Color.parseColor("#999999"));
          }
          // Tapping reports the ticket, moves the selection here and refreshes, so the old row
          // redraws unselected and this one selected.
          viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mEventInterface.showPrice(bean.getTicket_price(), bean.getTicket_key(), bean.getTicket_name());
              Constants.ticketSelectItem = position;
              notifyDataSetChanged();
            }
          });
          break;
      }

      viewHolder.ticketType.setText(bean.getTicket_name());
      // Shows the remaining count, e.g. 剩余：7张 for 7 left.
      viewHolder.ticketHave.setText("剩余：" + i + "张");
      viewHolder.ticketMoney.setText(bean.getTicket_price() + "");
    }

    return convertView;
  }

  /**
   * Despite the name, it counts nothing. On its first call it reports this ticket as the default
   * and selects its position, and every call clears isalter.
   */
  private void getTicketCount(int position, TicketInfo.MsgBean.TicketBean bean) {
    if (isalter) {
      // 回调出默认选中的票是哪个，并且该票的价格是多少
      mEventInterface.showPrice(bean.getTicket_price(), bean.getTicket_key(), bean.getTicket_name());
      Constants.ticketSelectItem = position;
    }
    isalter = false;
  }

  private class ViewHolder {
    LinearLayout item;
    ImageView ticket;
    TextView ticketType;
    TextView ticketHave;
    TextView ticketRMB;
    TextView ticketMoney;
  }
}
