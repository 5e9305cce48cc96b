/*
 * Activity extension properties for the location picker layout, each looking its view up by id.
 * Nothing is cached: every read calls findViewById again, so code touching a view often in one
 * method can keep it in a local. They only find views after a layout containing these ids has been
 * set on the activity.
 */
package kotlinx.android.synthetic.main.activity_picker_location

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.dordabex.weightt.qrcode.R

val Activity.map_picker_location: MapView get() = findViewById(R.id.map_picker_location)
val Activity.et_location_search: EditText get() = findViewById(R.id.et_location_search)
val Activity.btnOk: TextView get() = findViewById(R.id.btnOk)
val Activity.btnBack: ImageView get() = findViewById(R.id.btnBack)
val Activity.layoutLocationInfo: LinearLayout get() = findViewById(R.id.layoutLocationInfo)
val Activity.ib_location_shrink: ImageView get() = findViewById(R.id.ib_location_shrink)
val Activity.progress_location: ProgressBar get() = findViewById(R.id.progress_location)
val Activity.tv_location: TextView get() = findViewById(R.id.tv_location)
val Activity.recycler_location_picker: RecyclerView get() = findViewById(R.id.recycler_location_picker)
