/*
 * Drives the app's home screen: a greeting, quick buttons that post a water intake, the day's
 * history charts and the linked watch's status and vitals. onCreateView finds the views and wires
 * the buttons. onViewCreated marks the fragment attached, syncs the BLE status, asks the watch for
 * vitals and loads history from the server. A successful load runs setupCombinedChart, which fills
 * the shared entry lists through generateCombinedData, and setupHydrationChart, which draws a
 * fixed gauge. onDestroyView clears the handler, stops watch vitals and drops the attached flag,
 * so later watch requests are ignored.
 */
package com.h2o.fragments

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.google.android.material.card.MaterialCardView
import com.h2o.App
import com.h2o.R
import com.h2o.Utils
import com.h2o.adapters.IntakeOptionAdapter
import com.h2o.api_services.ApiResult
import com.h2o.api_services.ApiService
import com.h2o.api_services.RetrofitClient
import com.h2o.data.HistoryData
import com.h2o.data.WaterIntake
import com.h2o.models.requests.WaterIntakeRequest
import com.h2o.models.responses.CommonResponse
import com.h2o.services.ble.BleHomeClient
import com.h2o.services.ble.BleServiceHost
import com.h2o.services.ble.BleServiceState
import com.h2o.services.ble.BleSetupCoordinator
import com.h2o.view.CardLimitLineRenderer
import com.h2o.view.CustomMarkerView
import com.h2o.view.LogIntakeBottomSheet
import com.h2o.view.WaterDropProgressView
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * BLE features work only when the host activity implements BleServiceHost; with any other host
 * getBleService returns null and every watch call here is skipped.
 */
class HomeFragment : Fragment() {

    companion object {
        /**
         * Every log line from this fragment uses this tag.
         */
        const val TAG = "H2O HomeFragment"
        @JvmStatic
        fun newInstance(param1: String, param2: String) = HomeFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * This is the day chart. It is public and lateinit and is set in onCreateView, so any use
     * before the view is created throws UninitializedPropertyAccessException.
     */
    lateinit var combinedChart: CombinedChart
    private lateinit var waterDropProgressView: WaterDropProgressView
    private lateinit var intakeRecyclerView: RecyclerView
    /**
     * This chart is set up as a gauge with a 20 to 100 vertical scale and a target line at 85.
     */
    private lateinit var hydrationChart: CombinedChart

    /**
     * Server timestamps passed to hourOfDay must match this pattern exactly, or
     * LocalDateTime.parse throws DateTimeParseException.
     */
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    val sdfFormatter = SimpleDateFormat("yyyy-MM-dd")

    /**
     * These three lists are filled by generateLineData and generateBarData and handed to each new
     * CustomMarkerView, so they hold the points of the last history load.
     */
    private val hydrationEntries = ArrayList<Entry>()
    private val heartRateEntries = ArrayList<Entry>()
    private val barEntries = ArrayList<BarEntry>()

    /**
     * This is replaced with a new marker on every call to setupCombinedChart.
     */
    var markerView: CustomMarkerView? = null
    /**
     * This is true from onViewCreated until onDestroyView, and fetchDataFromWatch returns at once
     * while it is false.
     */
    var isAttached = false
    /**
     * This handler runs on the main looper, and onDestroyView removes all its pending callbacks
     * and messages so none of them touch a destroyed view.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =  inflater.inflate(R.layout.fragment_home, container, false)

        val userName = view.findViewById<TextView>(R.id.user_real_name)
        // The name is read once, when the view is created, so a later change shows only after the
        // view is rebuilt.
        userName.text = "Hi ${App.context.userDetails?.name} 👋"

        combinedChart = view.findViewById(R.id.combinedChart)

        hydrationChart = view.findViewById(R.id.hydration_chart)

        waterDropProgressView = view.findViewById(R.id.waterProgressView)

        waterDropProgressView.setProgress(0.50f)

        // The last label is padded with spaces, and the click handler trims it before comparing it
        // with "1L".
        val dataList = listOf("100ml", "250ml", "500ml", "750ml", "  1L  ")
        // The chosen label is turned into millilitres by stripping "ml", so "250ml" becomes 250;
        // "1L" is 1000.
        val adapter = IntakeOptionAdapter(dataList) { selectedValue ->
            val amount = if (selectedValue.trim() == "1L") 1000 else selectedValue.replace( "ml","").toInt()
            // The intake is stamped with the device clock at the moment of the tap, in the same
            // pattern that hourOfDay parses.
            val currentDateAndTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(System.currentTimeMillis())
            submitWaterIntake(WaterIntakeRequest(amountMl = amount, atTime = currentDateAndTime))
        }
        intakeRecyclerView = view.findViewById(R.id.intakeRecyclerView)
        // The quick amounts scroll sideways in one row.
        intakeRecyclerView.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        intakeRecyclerView.adapter = adapter

        // Built for each opening, as IntakeLogsActivity does: a sheet shown again would get its
        // fields' saved state back (the last entry's amount and time, not now). After a custom
        // entry is saved, the home data is reloaded on the UI thread.
        fun bottomSheet() = LogIntakeBottomSheet(null, true, "Log Water Intake", object:
            LogIntakeBottomSheet.ResultListener {
            override fun onResult() {
                requireActivity().runOnUiThread {
                    fetchHomeScreenData()
                }
            }
        }
        )
        // The request key is the same string used as the sheet's tag. The listener is tied to
        // viewLifecycleOwner, so it goes away with the view. The bundle must carry "intake", or
        // the !! throws NullPointerException.
        requireActivity().supportFragmentManager.setFragmentResultListener("H2O LogIntakeBottomSheet", viewLifecycleOwner) { _, bundle ->
           val intakeData = bundle.getString("intake")
            Utils.showWaterIntakeSnackBar(view,requireActivity(), intakeData!!)
        }
        // A new sheet is built on every tap through the local bottomSheet function.
        view.findViewById<TextView>(R.id.tvAddCustomEntry).setOnClickListener {
            bottomSheet().show(requireActivity().supportFragmentManager, "H2O LogIntakeBottomSheet")
        }

        view.findViewById<ImageView>(R.id.ivInfoAddIntake).setOnClickListener {
            Utils.showMessageBottomSheet(requireActivity(),"Intake", "Any consumed liquid (Water, Juice, Coffee, Soda, etc)")
        }

        return view
    }

    /**
     * Shows the progress dialog, posts the intake on the IO dispatcher, then goes back to the main
     * thread. On success it shows the amount and reloads the home data, so the total and the
     * charts include the new entry.
     */
    fun submitWaterIntake(waterIntakeRequest: WaterIntakeRequest) {
        Utils.showProgressDialog(requireActivity())
        // This scope belongs to the view's lifecycle, so the coroutine is cancelled if the view is
        // destroyed while the request is running.
        viewLifecycleOwner.lifecycleScope.launch {
            val respData = withContext(Dispatchers.IO) {
                RetrofitClient.call(
                    apiCall = {
                        RetrofitClient.instance.create(ApiService::class.java).addWaterIntake(
                            waterIntakeRequest,
                        )
                    },
                    responseType = CommonResponse::class.java
                )
            }
            // The reply can arrive after the view is gone. requireView and requireActivity would
            // then throw, so the UI is updated only while the fragment is added and has a view.
            if (isAdded && view != null) {
                when (respData) {
                    is ApiResult.Error<*>    -> {
                        Utils.hideProgressDialog()
                        // The error body is used only if it parses as CommonResponse with a
                        // message; otherwise the generic text is shown.
                        val errorResponse = respData.data as? CommonResponse
                        val errorMessage = errorResponse?.message ?: "Something went wrong"
                        Log.e(TAG, "Exception: ", respData.exception)
                        Utils.showErrorSnackBar(requireView(), requireActivity(), errorMessage)
                    }

                    is ApiResult.Success -> {
                        Utils.hideProgressDialog()
                        // The amount is shown as, for example, "250ml" for a 250 ml tap.
                        Utils.showWaterIntakeSnackBar(requireView(),requireActivity(), waterIntakeRequest.amountMl.toString() + "ml")
                        fetchHomeScreenData()
                    }
                }
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This flag must be set before fetchDataFromWatch runs, because that method returns early
        // while it is false.
        isAttached = true

        if (getBleService() != null) {
            // The service publishes only changes, so a new view starts from its state now.
            updateDeviceStatus(getBleService()?.getBleServiceState())
            fetchDataFromWatch()
        }
        // History is loaded whether or not a BLE service is available.
        fetchHomeScreenData()
    }
    /**
     * Requests history for the current user, using id 0 when there are no user details, over the
     * start and end times passed in the call. It shows a progress dialog while waiting and hides
     * it when either kind of result is handled.
     */
    fun fetchHomeScreenData() {
        Utils.showProgressDialog(requireActivity())
        viewLifecycleOwner.lifecycleScope.launch {
            val respData = withContext(Dispatchers.IO) {
                RetrofitClient.call(
                    apiCall = {
                        RetrofitClient.instance.create(ApiService::class.java).getHistoryData(
                            App.context.userDetails?.id ?: 0,
                            "2025-08-15 00:00:00",
                            "2025-08-15 23:59:59",
                        )
                    },
                    responseType = HistoryData::class.java
                )
            }
            if (isAdded && view != null) {
                when (respData) {
                    is ApiResult.Error -> {
                        Utils.hideProgressDialog()
                        Log.e(TAG, "Exception: ", respData.exception)
                        Utils.showErrorSnackBar(requireView(),requireActivity(), "Something went wrong")
                    }

                    is ApiResult.Success -> {
                        Utils.hideProgressDialog()
                        // The combined chart must be built before the total is written, and both
                        // read the same response.
                        setupCombinedChart(respData.data)
                        setupHydrationChart(respData.data.water_intake)

                        // The total adds up each amount_ml after toInt(), so entries of 250 and
                        // 500 show "750ml". An empty list shows "0ml".
                        var tWaterTotal = 0
                        respData.data.water_intake.forEach {
                            tWaterTotal += it.amount_ml.toInt()
                        }
                        requireView().findViewById<TextView>(R.id.tvTotalWaterIntake).text = "${tWaterTotal}ml"
                    }
                }
            }
        }
    }

    private fun refreshData() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        fetchDataFromWatch()
    }
    /**
     * Returns without any effect when the fragment has no view. Only the displayed text changes.
     */
    fun updateHeartRate(heartRate: String) {
        val rootView = view ?: return
        rootView.findViewById<TextView>(R.id.tvHeartRateHome).text = "$heartRate BPM"
    }
    fun updateBodyTemp(bodyTemp: String) {
        val rootView = view ?: return
        rootView.findViewById<TextView>(R.id.tvCoreTempHome).text = "$bodyTemp ℃"
    }

    /**
     * The status counts as connected only when the link is up and setup has reached READY. While
     * connected, colours and text come from the stored RSSI. Otherwise the card turns grey, and
     * the text is chosen in this order: reconnecting, then Bluetooth off, then not connected. For
     * example, reconnecting with the adapter off shows "Connecting...", and a null state shows
     * "Not Connected".
     */
    fun updateDeviceStatus(serviceState: BleServiceState?) {
        val rootView = view ?: return
        val isConnected = serviceState?.connected == true &&
                serviceState.setupState == BleSetupCoordinator.State.READY
        // The stored device data may be null. In that case a null RSSI is passed to each Utils
        // signal helper.
        val data = Utils.getDeviceData(requireContext())

        if(isConnected) {
            rootView.findViewById<MaterialCardView>(R.id.card_device_status).setBackgroundColor(Utils.getDeviceSignalBackgroundColor(data?.rssi))
            rootView.findViewById<MaterialCardView>(R.id.card_device_status).setStrokeColor(Utils.getDeviceSignalTextColor(data?.rssi))
            rootView.findViewById<TextView>(R.id.tv_device_status).text = Utils.getDeviceSignalText(data?.rssi)
            rootView.findViewById<TextView>(R.id.tv_device_status).setTextColor(Utils.getDeviceSignalTextColor(data?.rssi))

        } else {
            val inactiveColor = requireContext().getColor(R.color.dark_grey)
            rootView.findViewById<MaterialCardView>(R.id.card_device_status).setBackgroundColor(Color.TRANSPARENT)
            rootView.findViewById<MaterialCardView>(R.id.card_device_status).setStrokeColor(inactiveColor)
            rootView.findViewById<TextView>(R.id.tv_device_status).setTextColor(inactiveColor)
            rootView.findViewById<TextView>(R.id.tv_device_status).text =
                when {
                    serviceState?.reconnecting == true -> "Connecting..."
                    serviceState?.adapterAvailable == false -> "Bluetooth Off"
                    else -> "Not Connected"
                }
        }
    }

    /**
     * The handler and the watch vitals are stopped while the view still exists, and the flag is
     * cleared before super so no new watch request starts during teardown.
     */
    override fun onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null)
        stopFetchDataFromWatch()
        isAttached = false
        super.onDestroyView()
    }

    /**
     * This is null when the fragment is detached, because activity is then null, and also when the
     * host is not a BleServiceHost.
     */
    private fun getBleService(): BleHomeClient? {
        return (activity as? BleServiceHost)?.bleHomeClient()
    }

    /**
     * Picks one action from the service state, checked in order. Unavailable Bluetooth stops here.
     * A link that is connected and READY gets a vitals request. A saved device that is not already
     * reconnecting gets a connect request. An active reconnect is left alone. Otherwise there is
     * no device to use, so nothing happens.
     */
    fun fetchDataFromWatch() {
        if (!isAttached) return
        val service = getBleService()
        if (service == null) {
            Log.w(TAG, "Home vitals request skipped: BLE service unavailable")
            return
        }
        val state = service.getBleServiceState()
        if (!state.adapterAvailable) {
            Log.w(TAG, "Home vitals request skipped: Bluetooth unavailable")
            return
        }
        if (state.connected && state.setupState == BleSetupCoordinator.State.READY) {
            val sent = service.requestHomeVitals()
            Log.i(TAG, "Home vitals request result: started=$sent")
            return
        }
        // The caller tag "home_fragment" is passed with the connect request. The branch needs a
        // saved MAC, and it does not start a second attempt while one is already running.
        if (!state.deviceMac.isNullOrBlank() && !state.reconnecting) {
            val started = service.connectToSavedDevice("home_fragment")
            Log.i(TAG, "Saved device connect requested from HomeFragment: started=$started")
            return
        }
        if (state.reconnecting) {
            Log.d(TAG, "Home vitals request deferred: reconnect already active")
            return
        }
        Log.w(TAG, "Home vitals request skipped: no saved BLE device")
    }

    /**
     * Does nothing when there is no BLE service.
     */
    private fun stopFetchDataFromWatch() {
        val service = getBleService() ?: return
        service.stopHomeVitals()
    }

    /**
     * Turns a timestamp into a fractional hour for the chart's x axis. A time part of 14:30:36
     * gives 14 + 30/60 + 36/3600 ≈ 14.51.
     */
    fun hourOfDay(timestamp: String): Float {
        val time = LocalDateTime.parse(timestamp, formatter)
        return time.hour.toFloat() + ((time.minute/60F) + (time.second/3600F))
    }
    /**
     * Sets up the gauge chart. Both vertical axes run from 20 to 100 in steps of 5. Their
     * formatters give named labels only at multiples of 20, plus 85 on the right, and every other
     * step shows a dash as a tick mark. The waterData argument is not read by this method.
     */
    private fun setupHydrationChart(waterData : List<WaterIntake>) {
        hydrationChart.apply {
            description.isEnabled = false
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setDrawBorders(false)

            // The left axis is drawn by CardLimitLineRenderer, built from this chart's own
            // viewport and left transformer, in place of the default renderer.
            val customRenderer = CardLimitLineRenderer(
                viewPortHandler,
                axisLeft,
                getTransformer(YAxis.AxisDependency.LEFT)
            )
            rendererLeftYAxis = customRenderer

            axisRight.apply {
                setDrawGridLines(false)
                setDrawZeroLine(false)
                setDrawAxisLine(false)
                axisMinimum = 20f
                axisMaximum = 100f
                labelCount = 100
                granularity = 5f
                xOffset = -12f
                isGranularityEnabled = true
                setDrawGridLines(false)
                setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

                valueFormatter = object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: com.github.mikephil.charting.components.AxisBase?): String {
                        return when {
                            value.toInt() == 0 -> {
                                "0% —"
                            }
                            value == 20f -> {
                                "20% —"
                            }
                            value == 40f -> {
                                "40% —"
                            }
                            value == 60f -> {
                                "60% —"
                            }
                            value == 80f -> {
                                "80% —"
                            }
                            value == 100f -> {
                                "100% —"
                            }
                            // The right axis marks 85 so it lines up with the dashed target line
                            // on the left axis.
                            value == 85f -> {
                                "—"
                            }
                            else -> "-"
                        }
                    }
                }
            }
            axisLeft.apply {
                setDrawAxisLine(false)
                axisMinimum = 20f
                axisMaximum = 100f
                labelCount = 100
                granularity = 5f
                isGranularityEnabled = true
                setDrawGridLines(false)
                xOffset = -12f
                setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)

                valueFormatter = object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: com.github.mikephil.charting.components.AxisBase?): String {
                        return when {
                            value.toInt() == 0 -> {
                                "— "
                            }
                            value == 20f -> {
                                "— Dehydrated"
                            }
                            value == 40f -> {
                                "— Needs Improvement"
                            }
                            value == 60f -> {
                                "— Moderate"
                            }
                            value == 80f -> {
                                "— Adequate"
                            }
                            value == 100f -> {
                                "— Optimum"
                            }
                            else -> "-"
                        }
                    }
                }
            }
            // The x axis runs from 0 to 100 and draws no labels, grid or axis line.
            xAxis.apply {
                axisMaximum = 100f
                axisMinimum = 0f
                setDrawGridLines(false)
                setDrawAxisLine(false)
                setDrawLabels(false)
            }
            // The dashed target line at 85 uses 10-pixel dashes and 10-pixel gaps with a phase of
            // 5.
            val limitLine = LimitLine(85f).apply {
                lineWidth = 2f
                lineColor = "#00b1eb".toColorInt()
                enableDashedLine(10f, 10f, 5f)
                label = "85%"
            }
            // Each load sets the gauge up again, so the line of the last load is taken off first.
            axisLeft.removeAllLimitLines()
            axisLeft.addLimitLine(limitLine)

            // With 85.0 both texts come from the top band, "Optimum Hydration" and its message.
            // The lookup runs once for each text view.
            view?.findViewById<TextView>(R.id.tvPrimaryMessage)?.text = getEngagementMessage(85.0).first
            view?.findViewById<TextView>(R.id.tvEngagementMessage)?.text = getEngagementMessage(85.0).second

            val combinedData = CombinedData().apply {
                setData(generateHydrationData())
            }
            data = combinedData
            invalidate()
        }
    }


    /**
     * The hydration curve here is fixed in code: 49 points at half-hour steps from 0 to 24, with
     * values between 15 and 90.
     */
    private fun generateHydrationData(): LineData {
        val lineData = LineData()
        val lineEntries = ArrayList<Entry>().apply {
            add(Entry(0f, 15f))
            add(Entry(0.5f, 18f))
            add(Entry(1f, 20f))
            add(Entry(1.5f, 25f))
            add(Entry(2f, 30f))
            add(Entry(2.5f, 35f))
            add(Entry(3f, 40f))
            add(Entry(3.5f, 45f))
            add(Entry(4f, 50f))
            add(Entry(4.5f, 55f))
            add(Entry(5f, 60f))
            add(Entry(5.5f, 62f))
            add(Entry(6f, 65f))
            add(Entry(6.5f, 67f))
            add(Entry(7f, 70f))
            add(Entry(7.5f, 72f))
            add(Entry(8f, 80f))
            add(Entry(8.5f, 78f))
            add(Entry(9f, 75f))
            add(Entry(9.5f, 72f))
            add(Entry(10f, 70f))
            add(Entry(10.5f, 65f))
            add(Entry(11f, 60f))
            add(Entry(11.5f, 58f))
            add(Entry(12f, 55f))
            add(Entry(12.5f, 50f))
            add(Entry(13f, 45f))
            add(Entry(13.5f, 43f))
            add(Entry(14f, 40f))
            add(Entry(14.5f, 38f))
            add(Entry(15f, 37f))
            add(Entry(15.5f, 35f))
            add(Entry(16f, 30f))
            add(Entry(16.5f, 35f))
            add(Entry(17f, 40f))
            add(Entry(17.5f, 42f))
            add(Entry(18f, 45f))
            add(Entry(18.5f, 48f))
            add(Entry(19f, 50f))
            add(Entry(19.5f, 55f))
            add(Entry(20f, 70f))
            add(Entry(20.5f, 75f))
            add(Entry(21f, 80f))
            add(Entry(21.5f, 82f))
            add(Entry(22f, 85f))
            add(Entry(22.5f, 87f))
            add(Entry(23f, 90f))
            add(Entry(23.5f, 88f))
            add(Entry(24f, 85f))

        }
        // This set is green and plotted against the right axis.
        val lineDataSet = LineDataSet(lineEntries, "Hydration").apply {
            color = Color.GREEN
            setCircleColor(Color.GREEN)
            lineWidth = 2f
            circleRadius = 6f
            setDrawFilled(false)
            setDrawCircleHole(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        return lineData
    }

    /**
     * Rebuilds the day chart on each history load. Axes are set first, then the data, then a new
     * marker over the refreshed entry lists. Value labels are turned off last so the change
     * reaches the new data sets.
     */
    private fun setupCombinedChart(entries: HistoryData) {

        combinedChart.apply {
            description.isEnabled = false

            setBackgroundColor(Color.WHITE)
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            isHighlightFullBarEnabled = false

            // At most 7 of the 24 hours are visible at once, and dragging and scaling let the user
            // move along the day.
            setVisibleXRangeMaximum(7f)
            isDragEnabled = true
            setScaleEnabled(true)
            isHorizontalScrollBarEnabled = true

            legend.apply {
                isEnabled = false
            }

            zoom(1f, 0f, 0f, 0f)

            // Bars are drawn first so the hydration and heart-rate lines stay on top of them.
            drawOrder = arrayOf(
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE
            )

            setupAxes()

            data = generateCombinedData(entries)

            this@HomeFragment.markerView = CustomMarkerView(requireActivity(), R.layout.custom_marker_view, hydrationEntries, barEntries, heartRateEntries)
            marker = this@HomeFragment.markerView
            // This runs after data is assigned so that every new data set draws no value labels.
            combinedChart.data?.dataSets?.forEach { dataSet ->
                (dataSet as? IBarLineScatterCandleBubbleDataSet<*>)?.apply {
                    setDrawValues(false)
                }
            }

            invalidate()
        }
    }

    /**
     * The right axis, 0 to 200, serves heart rate. The left axis, 0 to 100 and labelled as a
     * percentage, serves the hydration line and the intake bars, which are scaled to fit it.
     */
    private fun setupAxes() {

        combinedChart.axisRight.apply {
            setDrawGridLines(false)
            axisMinimum = 0f
            axisMaximum = 200f
            granularity = 20f
            labelCount = 12
        }

        combinedChart.axisLeft.apply {
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = 100f
            valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: com.github.mikephil.charting.components.AxisBase?): String {
                    return "${value.toInt()}%"
                }
            }
        }

        combinedChart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            axisMinimum = 0f
            axisMaximum = 24f
            granularity = 0.2f  // Each tick = 0.2f → 12 minutes
            isGranularityEnabled = true
            labelCount = 6
            valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: com.github.mikephil.charting.components.AxisBase?): String {
                    // Fractional hours become clock text: 13.5 gives 810 minutes, shown as
                    // "13:30". Any value of 24 or more is shown as "24:00".
                    val totalMinutes = (value * 60).toInt()
                    var hour = totalMinutes / 60
                    var minute = totalMinutes % 60

                    if (hour >= 24) {
                        hour = 24
                        minute = 0
                    }
                    return String.format("%02d:%02d", hour, minute)
                }
            }
        }
    }

    private fun generateCombinedData(pointsList: HistoryData): CombinedData {
        // Each load rebuilds the entry lists in place, so a reload after an intake does not add a
        // second copy of every point.
        hydrationEntries.clear()
        heartRateEntries.clear()
        barEntries.clear()
        // The line data and the bar data go into one CombinedData, and the chart draws them in the
        // order set in setupCombinedChart.
        val combinedData = CombinedData().apply {
            setData(generateLineData(pointsList))
            setData(generateBarData(pointsList))
        }
        return combinedData
    }

    /**
     * Fills hydrationEntries with the fixed curve on the left axis and heartRateEntries from the
     * history windows on the right axis. Both sets are returned in one LineData.
     */
    private fun generateLineData(history: HistoryData): LineData {
        val lineData = LineData()

        // Add line dataset for hydration (using light blue color)
        hydrationEntries.apply {
            add(Entry(0f, 15f))
            add(Entry(0.5f, 18f))
            add(Entry(1f, 20f))
            add(Entry(1.5f, 25f))
            add(Entry(2f, 30f))
            add(Entry(2.5f, 35f))
            add(Entry(3f, 40f))
            add(Entry(3.5f, 45f))
            add(Entry(4f, 50f))
            add(Entry(4.5f, 55f))
            add(Entry(5f, 60f))
            add(Entry(5.5f, 62f))
            add(Entry(6f, 65f))
            add(Entry(6.5f, 67f))
            add(Entry(7f, 70f))
            add(Entry(7.5f, 72f))
            add(Entry(8f, 80f))
            add(Entry(8.5f, 78f))
            add(Entry(9f, 75f))
            add(Entry(9.5f, 72f))
            add(Entry(10f, 70f))
            add(Entry(10.5f, 65f))
            add(Entry(11f, 60f))
            add(Entry(11.5f, 58f))
            add(Entry(12f, 55f))
            add(Entry(12.5f, 50f))
            add(Entry(13f, 45f))
            add(Entry(13.5f, 43f))
            add(Entry(14f, 40f))
            add(Entry(14.5f, 38f))
            add(Entry(15f, 37f))
            add(Entry(15.5f, 35f))
            add(Entry(16f, 30f))
            add(Entry(16.5f, 35f))
            add(Entry(17f, 40f))
            add(Entry(17.5f, 42f))
            add(Entry(18f, 45f))
            add(Entry(18.5f, 48f))
            add(Entry(19f, 50f))
            add(Entry(19.5f, 55f))
            add(Entry(20f, 70f))
            add(Entry(20.5f, 75f))
            add(Entry(21f, 80f))
            add(Entry(21.5f, 82f))
            add(Entry(22f, 85f))
            add(Entry(22.5f, 87f))
            add(Entry(23f, 90f))
            add(Entry(23.5f, 88f))
            add(Entry(24f, 85f))
        }
        val hydrationDataSet = LineDataSet(hydrationEntries, "Hydration").apply {
            color = "#2AB3ED".toColorInt()
            setCircleColor("#2AB3ED".toColorInt())
            lineWidth = 1f
            circleRadius = 3f
            setDrawFilled(false)
            setDrawCircleHole(false)
            axisDependency = YAxis.AxisDependency.LEFT
        }

        // Windows with a null or blank hr_bpm are skipped. A value that is not numeric makes
        // toFloat throw NumberFormatException, and start_time must match formatter.
        for (window in history.windows) {
            if (!window.hr_bpm.isNullOrBlank()) {
                 val barTimestamp = hourOfDay(window.start_time)
                 heartRateEntries.add(Entry(barTimestamp, window.hr_bpm.toFloat()))
            }
        }

        val heartRateDataSet = LineDataSet(heartRateEntries, "Heart Rate").apply {
            color = Color.RED
            setCircleColor(Color.RED)
            lineWidth = 1f
            circleRadius = 3f
            setDrawFilled(false)
            setDrawCircleHole(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }

        lineData.addDataSet(hydrationDataSet)
        lineData.addDataSet(heartRateDataSet)

        return lineData
    }

    /**
     * Each intake becomes a bar at its fractional hour, with its height set to amount / 10 on the
     * 0 to 100 left axis. A 500 ml entry at 08:30:00 becomes a bar of 50 at x = 8.5. The bar width
     * of 0.5 spans half an hour.
     */
    private fun generateBarData(entries: HistoryData): BarData {

        for (waterEntry in entries.water_intake) {
            val barTimestamp = hourOfDay(waterEntry.at_time)
            val waterBar = BarEntry(barTimestamp, (waterEntry.amount_ml.toFloat() / 10F))
            barEntries.add(waterBar)
            Log.e(TAG, "generateBarData: $barTimestamp ===>>> ${waterEntry.amount_ml.toFloat() / 10F}")
        }

        val barDataSet = BarDataSet(barEntries, "Water Intake").apply {
            color = "#d9e8fc".toColorInt()
            barBorderColor = Color.GRAY
            barBorderWidth = 0.3f
        }

        val data = BarData(barDataSet)

        data.setValueTextSize(8f)
        data.barWidth = 0.5f

        return data
    }

    /**
     * Maps a hydration percentage to a headline and a message, using the bands marked below. In
     * this file it is called only with 85.0, which falls in the top band.
     */
    private fun getEngagementMessage(percentage: Double): Pair<String,String>  {
        return when {
            // 0–20%: Low
            percentage <= 20.0 -> Pair("Start Hydration", "Restore your hydration… start fluid intake")
            // 21–40%: Below average
            percentage in 21.0..40.0 -> Pair("Keep Hydrating", "You're becoming dehydrated… Increase your fluid intake")
            // 41–60%: Average
            percentage in 41.0..60.0 -> Pair("Keep Hydrating", "Almost there… Hydrate To Optimum")
            // 61–80%: Good
            percentage in 61.0..80.0 -> Pair("Well Hydrated", "You're doing well… keep up your hydration")
            // 81–100%: Excellent
            percentage in 81.0..100.0 -> Pair("Optimum Hydration", "Great Job! You are optimally hydrated")
            // Values outside the ranges above
            else -> Pair("","")
        }
    }


}
