/*
 * Renders the home-screen tiles. Each tile gets its item's title and image, a fixed subtitle
 * picked from the title, and a count text read from shared static fields in Y_SystemInfo. getView
 * reuses row views through a RecordHolder kept in the view's tag. It then maps the upper-cased
 * title to an integer type code, and maps that code to the subtitle and count. For most types the
 * count appears only when Y_SystemInfo.v_landHome is not "LOGIN". Several types also write to
 * those shared Y_SystemInfo fields while the row is being drawn.
 */
package quavadex.gridViewHelperClass;

import quavadex.ProgramFiles.R;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Home_Grid extends ArrayAdapter<Home_Item> {

    Context          context;
    int              layoutResourceId;
    /**
     * The empty list is replaced by the constructor argument. getView indexes this same list that
     * super receives, so row positions and items line up.
     */
    ArrayList<Home_Item> data = new ArrayList<Home_Item>();

    /**
     * Takes the list itself, not a copy, so later changes to the caller's list show up in getView
     * and in the adapter's count.
     */
    public Home_Grid(Context context, int layoutResourceId,ArrayList<Home_Item>data)
    {
        super(context, layoutResourceId, data);

        this.layoutResourceId       = layoutResourceId;
        this.context                = context;
        this.data                   = data;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;

        // A view is inflated only when no recycled one is offered. Its child views are looked up
        // once and cached in the holder, so later binds skip findViewById.
        if(convertView == null)
        {


            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResourceId,parent,false);

            holder              = new RecordHolder();
            holder.txtTitle     = (TextView) convertView.findViewById(R.id.item_text);
            holder.txtSubtitle  = (TextView) convertView.findViewById(R.id.txtSubTitle);
            holder.txtCount     = (TextView) convertView.findViewById(R.id.txtCount);
            holder.imageItem    = (ImageView) convertView.findViewById(R.id.item_image);

            convertView.setTag(holder);

            // The background is set only at inflation. Recycled views already carry it, so the
            // else branch needs no repeat.
            convertView.setBackgroundColor (Y_SystemInfo.context.getResources().getColor(R.color.BGR_CONTENT));

        }
        else
        {
            holder = (RecordHolder) convertView.getTag();

        }
        // The item is read from data rather than getItem, which gives the same object because
        // super was built on this list.
        Home_Item item = data.get(position);

        holder.txtTitle.setText(item.getTitle());
        // The count is cleared first because a recycled view may still show the previous row's
        // count. Any case below that finds no value leaves it blank.
        holder.txtCount.setText("");
        int type;

        // Titles are matched without regard to case through toUpperCase. A title outside the list
        // gets -1, which matches no case below, so this method sets no subtitle or count for it.
        // For example, "Help Desk" becomes "HELP DESK", then type 12, then the subtitle "Raise
        // Your Queries".
        switch (item.getTitle().toUpperCase())
        {
            case "HELP DESK"     : { type= 12;  break;}
            case "NOTIFICATIONS" : { type= 0;  break;}
            case "COURSE"        : { type= 1;  break;}
            case "VIDEOS"        : { type= 2;  break;}
            case "NOTES"         : { type= 3; break;}
            case "DOCUMENTS"     : { type= 4; break;}
            case "LINKS"         : { type= 5; break;}
            case "INTERACTIVE"   : { type= 6; break;}
            case "ASSIGNMENTS"   : { type= 7; break;}
            case "TESTS"         : { type= 8; break;}
            case "RESULTS"       : { type= 9; break;}
            case "SCORES"        : { type= 10;break;}
            case "ATTENDANCE"    : { type= 11;break;}
            case "PROFILE"       : { type= 14;break;}
            case "FEEDBACK"      : { type= 13;break;}
            case "ACCOUNTS"      : { type= 15;break;}

            default              : type= -1;
        }

        switch (type)
        {
            // The count is filled only when v_landHome does not equal "LOGIN" (ignoring case) and
            // the shared value is non-null. Otherwise the cleared count from above stays empty.
            case  0 : { holder.txtSubtitle.setText("Messages from Institute");
                        if(!Y_SystemInfo.v_landHome.equalsIgnoreCase("LOGIN"))
                        {
                            if(Y_SystemInfo.v_updtSubTtlNOTIFICATION!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlNOTIFICATION); }
                        }
                        break;
                      }
            case  1 : { holder.txtSubtitle.setText("Live Class | Videos | Notes | Docs");
                        if(!Y_SystemInfo.v_landHome.equalsIgnoreCase("LOGIN"))
                        {
                            if(Y_SystemInfo.v_updtSubTtlCOURSE!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlCOURSE); }
                        }
                        break;
                      }
            case  2 : { holder.txtSubtitle.setText("Live and Recorded Videos");
                        if(!Y_SystemInfo.v_landHome.equalsIgnoreCase("LOGIN"))
                        {
                            if(Y_SystemInfo.v_updtSubTtlVIDEO!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlVIDEO); }
                        }
                        break;
                      }
            case  3 : { holder.txtSubtitle.setText("Read-only Study Material");
                        if(!Y_SystemInfo.v_landHome.equalsIgnoreCase("LOGIN"))
                        {
                            if(Y_SystemInfo.v_updtSubTtlENOT!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlENOT); }
                        }
                        break;
                      }
            case  4 : { holder.txtSubtitle.setText("Downloadable Documents");
                        if(!Y_SystemInfo.v_landHome.equalsIgnoreCase("LOGIN"))
                        {
                            if(Y_SystemInfo.v_updtSubTtlEDOC!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlEDOC); }
                        }
                        break;
                      }
            case  5 : { holder.txtSubtitle.setText("Web Links and Resources");
                        if(!Y_SystemInfo.v_landHome.equalsIgnoreCase("LOGIN"))
                        {
                            if(Y_SystemInfo.v_updtSubTtlLINK!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlLINK); }
                        }
                        break;
                      }
            // The shared field is set to "Coming Soon..." just before the check, so this tile
            // always shows that text whatever v_landHome holds. Case 7 does the same with the
            // assignments field.
            case  6 : { holder.txtSubtitle.setText("Interactive Video Sessions");Y_SystemInfo.v_updtSubTtlLIVECLASS = "Coming Soon...";
                        if(Y_SystemInfo.v_updtSubTtlLIVECLASS!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlLIVECLASS); }
                        break;
                      }
            case  7 : { holder.txtSubtitle.setText("Upload and Evaluate Homework");Y_SystemInfo.v_updtSubTtlASSIGNMENTS  ="Coming Soon...";
                        if(Y_SystemInfo.v_updtSubTtlASSIGNMENTS!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlASSIGNMENTS); }
                        break;
                      }
            case  8 : { holder.txtSubtitle.setText("All Tests");
                        if(!Y_SystemInfo.v_landHome.equalsIgnoreCase("LOGIN"))
                        {
                            if(Y_SystemInfo.v_updtSubTtlTEST!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlTEST); }
                        }
                        break;
                      }
            // Types 9 and 10 share one branch, so "RESULTS" and "SCORES" tiles get the same
            // subtitle.
            case  9 :
            // The shared result field is set to null right before the null check, so this tile's
            // count stays blank and the field stays null after drawing.
            case 10 : { holder.txtSubtitle.setText("All Test Results");Y_SystemInfo.v_updtSubTtlRESULT = null;
                        if(Y_SystemInfo.v_updtSubTtlRESULT!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlRESULT); }
                        break;
                      }
            // As with results, this branch and the ones below null their shared field before
            // testing it, so these tiles always show an empty count.
            case 11 : { holder.txtSubtitle.setText("Digital Presence & Activity");Y_SystemInfo.v_updtSubTtlLSCORE=null;
                        if(Y_SystemInfo.v_updtSubTtlLSCORE!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlLSCORE); }
                        break;
                      }
            case 12 : { holder.txtSubtitle.setText("Raise Your Queries");Y_SystemInfo.v_updtSubTtlHELPDESK=null;
                        if(Y_SystemInfo.v_updtSubTtlHELPDESK!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlHELPDESK); }
                        break;
                      }
            case 13 : { holder.txtSubtitle.setText("Your Opinion Matters");Y_SystemInfo.v_updtSubTtlFEEDBACK = null;
                        if(Y_SystemInfo.v_updtSubTtlFEEDBACK!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlFEEDBACK); }
                        break;
                      }
            case 14 : { holder.txtSubtitle.setText("Status Active");Y_SystemInfo.v_updtSubTtlPROFILE = null;
                        if(Y_SystemInfo.v_updtSubTtlPROFILE!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlPROFILE); }
                        break; }
            // As the last case, this one ends without a break and leaves the switch normally.
            case 15 : { holder.txtSubtitle.setText("Fees & Payments");Y_SystemInfo.v_updtSubTtlACCOUNTS = null;
                        if(Y_SystemInfo.v_updtSubTtlACCOUNTS!=null) {  holder.txtCount.setText(Y_SystemInfo.v_updtSubTtlACCOUNTS); }
                      }
        }

        // The bitmap is set on every bind, so a recycled view never keeps the previous row's
        // image.
        holder.imageItem.setImageBitmap(item.getImage());

        return convertView;
    }

    /**
     * Static nested holder stored in each row's tag. It caches the three text views and the image
     * view found at inflation.
     */
    static class RecordHolder
    {
        TextView txtTitle,txtSubtitle,txtCount;
        ImageView imageItem;

    }
}
