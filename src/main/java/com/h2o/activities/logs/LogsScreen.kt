/*
 * Shows a live recording screen driven by LogsViewModel: three state flows (uiState,
 * ppgSessionState, logs) are collected into Compose state, and the badges, the log list and the
 * action button recompose from them. Two local flags open the stop-confirmation and weight
 * dialogs. Leaving the screen by system back or by the toolbar arrow asks for confirmation while
 * ppgState.recording is true, and otherwise calls onBackPressed at once. Starting takes two steps:
 * the action button labelled "Start" opens the weight dialog, and only a positive weight entered
 * there reaches viewModel.startRecording.
 */
package com.h2o.activities.logs

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.h2o.App
import com.h2o.R
import java.util.Locale

@Composable
fun LogsScreen(
    viewModel: LogsViewModel,
    onBackPressed: () -> Unit,
    onUploadClick: () -> Unit,
    onActionButtonClicked: () -> Unit
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so these
    // values keep their last reading while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val ppgState by viewModel.ppgSessionState.collectAsStateWithLifecycle()
    val logs by viewModel.logs.collectAsStateWithLifecycle()
    
    // Plain remember keeps these flags only while LogsScreen stays in composition; they are not
    // saved, so an activity recreation closes any open dialog.
    var showStopDialog by remember { mutableStateOf(false) }
    var showWeightDialog by remember { mutableStateOf(false) }

    // Intercepts the system back gesture. The toolbar arrow repeats the same recording check, so a
    // change to one should be mirrored in the other.
    BackHandler {
        if (ppgState.recording) {
            showStopDialog = true
        } else {
            onBackPressed()
        }
    }

    if (showStopDialog) {
        // Confirming calls stopRecording with the reason "back_button_stop", then uploadData, then
        // closes the dialog and leaves the screen, all in one click. Dismissing or tapping outside
        // only closes the dialog, and recording goes on.
        AlertDialog(
            onDismissRequest = { showStopDialog = false },
            title = { Text("Stop Recording?") },
            text = { Text("Are you sure you want to stop recording?") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.stopRecording("back_button_stop")
                    viewModel.uploadData()
                    showStopDialog = false
                    onBackPressed()
                }) {
                    Text("Yes")
                }
            },
            dismissButton = {
                TextButton(onClick = { showStopDialog = false }) {
                    Text("No")
                }
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The device badge and its trailing spacer appear only when a device name
                        // is known. The battery badge shows "--" for a null level, and the
                        // frequency badge always shows.
                        uiState.connectedDeviceName?.let { name ->
                            DeviceBadge(name)
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        BatteryBadge(uiState.batteryLevel)
                        Spacer(modifier = Modifier.width(8.dp))
                        FrequencyBadge(uiState.displayedFrequencyHz, uiState.frequencyStatus)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { if (ppgState.recording) showStopDialog = true else onBackPressed() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = onUploadClick) {
                        Icon(Icons.Default.CloudUpload, contentDescription = "Upload Data")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the list all the height left over after the button, so the button
            // stays pinned at the bottom however many rows there are.
            LogsList(
                logs = logs,
                modifier = Modifier.weight(1f).fillMaxWidth()
            )
            // Only the exact label "Start" goes through the weight dialog; any other label calls
            // onActionButtonClicked directly, so renaming that label skips the weight prompt.
            Button(
                onClick = { if(uiState.actionButtonText == "Start") showWeightDialog = true else onActionButtonClicked() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                enabled = uiState.actionButtonEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF03083F),
                    contentColor = Color.White
                )
            ) {
                Text(uiState.actionButtonText)
            }
        }
    }

    if (showWeightDialog) {
        // Cancel or a tap outside only clears the flag. onConfirm starts recording with the
        // entered number and then hides the dialog.
        WeightInputDialog(
            onDismiss = { showWeightDialog = false },
            onConfirm = {
                viewModel.startRecording(it)
                showWeightDialog = false
            }
        )
    }
}

@Composable
fun DeviceBadge(name: String) {
    Box(
        modifier = Modifier
            .background(Color(0xFFD0D0D0), RoundedCornerShape(4.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(
            text = "Device: $name",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun BatteryBadge(level: Int?) {
    // remember(level) recomputes the tint only when level changes. A level of 10 or below gets the
    // first tint, 11 to 49 the second, and 50 and above the third, each at 30% alpha. For example,
    // 10 gets the first, 49 the second and 50 the third. A null level gets an opaque gray.
    val bgColor = remember(level) {
            if (level == null) {
                Color(0xFFD0D0D0)
            } else {
                when {
                    level <= 10 -> Color(0xFFC96A6A)
                    level < 50 -> Color(0xFFC7A34A)
                    else -> Color(0xFF5F9E72)
                }.copy(alpha = 0.3f)
            }
    }
    Row(
        modifier = Modifier
            .background(bgColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_battery),
            contentDescription = "Battery",
            modifier = Modifier.size(14.dp),
            tint = Color.Unspecified
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = if (level == null) "--" else "$level%",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun FrequencyBadge(hz: Double, status: FrequencyStatus) {
    // The when has no else, so a new FrequencyStatus value will not compile here until it gets a
    // color. The chosen color is drawn at 30% alpha behind the text.
    val color = when(status) {
        FrequencyStatus.INACTIVE -> Color.Gray
        FrequencyStatus.OK -> Color(0xFF4CAF50)
        FrequencyStatus.WARNING -> Color(0xFFFF9800)
        FrequencyStatus.ERROR -> Color.Red
    }
    
    Box(
        modifier = Modifier
            .background(color.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(
            text = "%.0f Hz".format(Locale.US, hz),
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun LogsList(logs: List<IntArray>, modifier: Modifier = Modifier) {
    val listState = rememberLazyListState()
    
    // Auto-scroll logic
    LaunchedEffect(logs.size) {
        // The effect restarts only when the row count changes, then jumps without animation to the
        // last index: 5 rows scroll to index 4. Replacing the list with one of the same size does
        // not scroll. An empty list skips the jump because index -1 is invalid.
        if (logs.isNotEmpty()) {
            listState.scrollToItem(logs.size - 1)
        }
    }

    LazyColumn(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 0.dp),
        state = listState,
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)
    ) {
        // IntArray does not override hashCode, so each key follows the array instance rather than
        // its contents. A row keeps its key only while the same array object stays in the list.
        items(
            items = logs,
            key = { it.hashCode() }
        ) { logLine ->
            LogsListItem(logLine)
        }
    }
}

@Composable
fun WeightInputDialog(onDismiss: () -> Unit, onConfirm: (Double) -> Unit) {
    // Read once each time the dialog enters composition, so reopening it picks up the stored
    // weight again; an empty field shows when none is stored.
    // A missing units value counts as metric; any value other than "metric" shows pounds.
    val units = App.context.userDetails?.units ?: "metric"
    // remember has no keys, so changes to userDetails while the dialog is open do not refill a
    // field the user is editing.
    var weight by remember {
        // The stored weight is in kg, so it is shown in pounds when the label asks for lb.
        val weightKg = App.context.userDetails?.weight_kg
        // Metric shows the stored number as is via toString. Otherwise the number is multiplied by
        // 2.2046226218488 and rounded to one decimal, so 70.0 kg shows as "154.3".
        val initialWeight = if (units == "metric") weightKg?.toString() ?: ""
            else weightKg?.let { String.format(Locale.US, "%.1f", it * 2.2046226218488) } ?: ""
        mutableStateOf(initialWeight)
    }
    val label = if (units == "metric") "Enter weight (kg)" else "Enter weight (lb)"

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Weight") },
        text = {
            Column {
                OutlinedTextField(
                    value = weight,
                    onValueChange = { weight = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(label) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                weight.toDoubleOrNull()?.let {
                    // The number is passed on in whatever unit the label showed, with no
                    // conversion back to kg. Text that does not parse, such as "72,5" with a
                    // comma, or a value of zero or below makes OK do nothing, and the dialog stays
                    // open.
                    if (it > 0) onConfirm(it)
                }
            }) {
                Text("OK")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}
