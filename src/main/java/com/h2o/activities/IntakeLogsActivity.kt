/*
 * Shows the user's water intake entries in a list, newest first. The list is reloaded from the
 * server when the screen opens, when an adapter row asks for a refresh, and when the
 * add-missed-entry sheet reports a result. onCreate wires the list and buttons and then calls
 * fetchWaterIntake. That method shows a progress dialog and runs the Retrofit call on the IO
 * dispatcher. Back on the main thread, it either passes the sorted rows to the adapter or logs the
 * error and shows a snackbar.
 */
package com.h2o.activities

import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h2o.R
import com.h2o.Utils
import com.h2o.adapters.IntakeLogsAdapter
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.models.responses.GetWaterIntakeResponse
import com.h2o.models.responses.WaterIntakeRow
import com.h2o.view.LogIntakeBottomSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IntakeLogsActivity : AppCompatActivity() {

    lateinit var recyclerView : RecyclerView
    val waterIntakeRow = mutableListOf<WaterIntakeRow>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setEdgeToEdge(this)
        setContentView(R.layout.activity_intake_logs)
        // Pads the root view by the system bar insets and returns the insets unchanged, so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        recyclerView = findViewById(R.id.rv_intake_log)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts from a new sorted copy of waterIntakeRow, which is empty at this
        // point, so the list stays blank until the first fetch succeeds.
        recyclerView.adapter = IntakeLogsAdapter(waterIntakeRow.sortedByDescending{it.atTime} , this, object : IntakeLogsAdapter.OnRefresh {
            override fun onRefresh() {
                // Posting to the UI thread lets the progress dialog and coroutine launch happen on
                // the main thread, whatever thread invokes the callback.
                runOnUiThread { fetchWaterIntake() }
            }
        })



        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_add_missed_entry).setOnClickListener {
            LogIntakeBottomSheet(
                null,
                true,
                "Add Missing Entry",
                object : LogIntakeBottomSheet.ResultListener{
                    override fun onResult() {
                        // When the sheet reports a result, the whole list is fetched again rather
                        // than patched locally.
                        runOnUiThread { fetchWaterIntake() }
                    }
                }).show(supportFragmentManager, "H2O LogIntakeBottomSheet")
        }
        fetchWaterIntake()
    }

    fun fetchWaterIntake() {
        // Both result branches hide this dialog. If lifecycleScope cancels the coroutine on
        // destroy, neither branch runs.
        Utils.showProgressDialog(this)
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                RetrofitClient.call(
                    { RetrofitClient.instance.create(ApiService::class.java).getWaterIntake() },
                    GetWaterIntakeResponse::class.java
                )
            }
            when(result) {
                is ApiResult.Success -> {
                    Utils.hideProgressDialog()
                    // Rows are sorted by atTime, largest first. For example, atTime values 9, 14
                    // and 11 are shown as 14, 11, 9.
                    val response = result.data
                    (recyclerView.adapter as IntakeLogsAdapter).updateData(response.rows.sortedByDescending{it.atTime})
                }
                is ApiResult.Error -> {
                    Utils.hideProgressDialog()
                    Log.e("H2O HomeFragment", "Exception: ", result.exception)
                    Utils.showErrorSnackBar(
                        findViewById(R.id.main),
                        this@IntakeLogsActivity,
                        "Something went wrong"
                    )
                }
            }
        }
    }
}
