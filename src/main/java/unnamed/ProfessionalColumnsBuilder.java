/*
 * Fills a container with columns of up to three professionals each. The constructor adds one
 * placeholder column whose three rows are shown but left unfilled, so the container has content
 * before data arrives. onResponse groups the professionals into columns in list order and replaces
 * every view in the container with one inflated column per group. Each row is filled through
 * addProfessionalRow, which sets the labels, background and photo, and a click that opens that
 * professional's details.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.category.ServiceProfessionalColumn;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.rest.entity.professional.ProfessionalData;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class ProfessionalColumnsBuilder implements Listener<ProfessionalData> {

  private LayoutInflater inflater;
  private LinearLayout container;

  /**
   * Used by the row click listeners to start the details activity.
   */
  Activity activity;

  public ProfessionalColumnsBuilder(LinearLayout container, Activity activity) {
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.container = container;
    this.activity = activity;

    // initialize empty views in case professionals not loaded
    View content =
        inflater.inflate(R.layout.category_slider_top_proffesional_column, null);

    addProfessionalRow(null, content, R.id.first_prof_row);

    addProfessionalRow(null, content, R.id.second_prof_row);

    addProfessionalRow(null, content, R.id.third_prof_row);

    container.addView(content);
  }

  /**
   * Makes the row with the given id visible inside rowLayout. With a null professional nothing
   * else changes, as for the placeholder column. Otherwise the first row gets its own background,
   * the services are joined with commas for the second label, and the photo loads only when its
   * URL is non-empty.
   */
  private void addProfessionalRow(final Professional professional, View rowLayout, int rowId) {
    View rowView = rowLayout.findViewById(rowId);
    rowView.setVisibility(View.VISIBLE);
    CircleImageView icon = (CircleImageView) rowView.findViewById(R.id.top_prof_item_icon);

    // do not change layout if professional is null
    if (professional != null) {
      if (rowId == R.id.first_prof_row) {
        rowView.setBackgroundResource(R.drawable.top_pro_selector_first_row);
      } else {
        rowView.setBackgroundResource(R.drawable.top_pro_selector_row);
      }
      icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
      TextView firstLabel = (TextView) rowView.findViewById(R.id.top_prof_item_1st_label);
      firstLabel.setVisibility(View.VISIBLE);
      firstLabel.setText(professional.getDisplayPro());
      TextView secondLabel = (TextView) rowView.findViewById(R.id.top_prof_item_2nd_label);
      secondLabel.setVisibility(View.VISIBLE);
      List<String> serviceList = professional.getServiceList();
      // With no service list the second label is shown but keeps the text it has from the layout.
      if (serviceList != null) {
        secondLabel.setText(CommonUtils.join(serviceList, ", "));
      }
      // The listener captures this professional, so each row opens the details for its own id.
      rowView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(activity, ProfessionalDetailsActivity.class);
          intent.putExtra("EXTRA_USER_ID", professional.getId());
          activity.startActivity(intent);
        }
      });
      String photoPro = professional.getPhotoPro();
      if (!TextUtils.isEmpty(photoPro)) {
        ImageLoader.getInstance().displayImage(photoPro, icon);
      }
    }
  }

  @Override
  public void onResponse(ProfessionalData response) {
    List<Professional> professionals = response.getProfessionalList();

    // A null or empty list leaves the current columns in place, placeholder included, and does not
    // hide the progress bar.
    if (professionals != null && !professionals.isEmpty()) {

      Professional tPro;

      List<ServiceProfessionalColumn> columns = new ArrayList<ServiceProfessionalColumn>();

      ServiceProfessionalColumn columnToPopulate = null;

      // Groups in threes, in order: seven professionals give columns (1,2,3), (4,5,6) and (7). A
      // column is added to the list when it is created, so a partial last column is still drawn.
      // It is reset to null once its third slot is filled, so the next professional starts a new
      // column.
      for (Professional professional : professionals) {
        if (columnToPopulate == null) {
          columnToPopulate = new ServiceProfessionalColumn();
          tPro = professional;
          columnToPopulate.firstProffesional = tPro;

          columns.add(columnToPopulate);
        } else if (columnToPopulate.secondProfessional == null) {
          tPro = professional;
          columnToPopulate.secondProfessional = tPro;
        } else if (columnToPopulate.thirdProfessional == null) {
          tPro = professional;
          columnToPopulate.thirdProfessional = tPro;

          columnToPopulate = null;
        }
      }

      // Clearing first removes the placeholder or the columns from an earlier response before the
      // new ones are added.
      container.removeAllViews();

      for (ServiceProfessionalColumn column : columns) {
        View content =
            inflater.inflate(R.layout.category_slider_top_proffesional_column, null);

        addProfessionalRow(column.firstProffesional, content, R.id.first_prof_row);

        // Rows with no professional are not touched and keep the state the inflated layout gives
        // them.
        if (column.secondProfessional != null) {
          addProfessionalRow(column.secondProfessional, content, R.id.second_prof_row);
        }

        if (column.thirdProfessional != null) {
          addProfessionalRow(column.thirdProfessional, content, R.id.third_prof_row);
        }

        container.addView(content);
      }

      activity.setProgressBarIndeterminateVisibility(false);
    }
  }
}
