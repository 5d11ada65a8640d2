/*
 * A screen lists the stored channels, each with a notification toggle, plus a select-all box, a
 * master channel-notifications box and a name search, all backed by ChannelDatabase. isLoading
 * blocks back navigation and searching while loadChannels refreshes the adapter. The progress
 * bar's visibility tells onChannelCheckedChanged whether to save a toggle.
 * isSettingAllCheckboxInternally keeps programmatic select-all changes from rewriting every
 * channel. The master box saves its setting and enqueues SetupNotificationsWorker. The database
 * helper is opened in onCreateView and closed in onDestroyView.
 */
package live.matam.channels.ui.channelnotifications

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.channels.ChannelAdapter
import app.channels.ChannelDatabase
import app.channels.ConfigEntry
import databinding.FragmentChannelnotificationsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import live.matam.channels.R
import live.matam.channels.SetupNotificationsWorker

class ChannelnotificationsFragment : Fragment() {

    var _binding: FragmentChannelnotificationsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and the !! throws outside that window.
     */
    private val binding get() = _binding!!

    lateinit var dbHelper: ChannelDatabase
    lateinit var channelnotificationsAdapter: ChannelAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    /**
     * True while code, not the user, sets the select-all box, so its listener skips the bulk
     * write.
     */
    var isSettingAllCheckboxInternally = false
    var isLoading = false
    var isAllChannelsNotificationsEnabled = true
    var isNotifications = true
    var isChannelsNotifications = true

    fun decodeBase64(encodedValue: String): String {
        if (encodedValue.isEmpty()) return ""
        return String(Base64.decode(encodedValue, Base64.DEFAULT), Charsets.UTF_8)
    }

    fun loadChannels(force: Boolean) {
        isLoading = true
        // Held until updateSelectAllCheckbox clears it at the end of the refresh.
        isSettingAllCheckboxInternally = true
        progressBar.visibility = View.VISIBLE

        // Disable back button
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // While loading, the press is swallowed. Afterwards the callback disables itself and
            // re-dispatches, so the next handler or the default back action runs.
            override fun handleOnBackPressed() {
                if (!isLoading) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        // Views may only be touched on the main thread, hence the switch to Main. Tied to the
        // view's lifecycle, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Update channel in background
            withContext(Dispatchers.Main) {
                refreshAdapter()
                updateSelectAllCheckbox()
                progressBar.visibility = View.GONE
                isLoading = false
            }
        }
    }

    fun refreshAdapter() {
        channelnotificationsAdapter.items = dbHelper.getAllChannels().toMutableList()
        channelnotificationsAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChannelnotificationsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        dbHelper = ChannelDatabase(requireContext(), "channels.db", null, 1)
        progressBar = binding.progressBar
        // Disable back button
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!isLoading) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        // Check config for update

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            loadChannels(false)
        }

        recyclerView = binding.recyclerViewChannels
        recyclerView.layoutManager = LinearLayoutManager(context)
        channelnotificationsAdapter = ChannelAdapter(
            dbHelper.getAllChannels().toMutableList(),
            dbHelper,
            ::onChannelCheckedChanged
        )
        recyclerView.adapter = channelnotificationsAdapter
        // Runs before the select-all listener is attached, so the initial state writes nothing.
        updateSelectAllCheckbox()
        binding.textSearchHint.text = getString(R.string.search_hint)
        binding.notificationNote.text = getString(R.string.channels_notifications_note)

        // Initialize setting checkboxes
        val settings = dbHelper.getSettings()
        for (setting in settings) {
            when (setting.configName) {
                "enable_notifications" -> isNotifications = setting.getTypedValue() as Boolean
                "enable_channels_notifications" -> isChannelsNotifications = setting.getTypedValue() as Boolean
            }
        }

        // Both must be on. For example, notifications on and channel notifications off gives
        // false, which disables select-all.
        isAllChannelsNotificationsEnabled = isNotifications && isChannelsNotifications

        // Set before its listener is attached, so initialising the box neither saves the setting
        // nor enqueues the worker.
        binding.checkboxAllChannelsNotifications.apply {
            isChecked = isChannelsNotifications
            isEnabled = isNotifications
        }
        binding.checkboxAllChannels.apply {
            isEnabled = isAllChannelsNotificationsEnabled
        }

        binding.checkboxAllChannelsNotifications.setOnCheckedChangeListener { _, isChecked ->
            dbHelper.saveSettings(listOf(ConfigEntry("enable_channels_notifications", "Boolean", isChecked)))
            isAllChannelsNotificationsEnabled = isNotifications && isChecked

            binding.checkboxAllChannels.apply {
                this.isEnabled = isAllChannelsNotificationsEnabled
            }

            val setupWorkRequest = OneTimeWorkRequestBuilder<SetupNotificationsWorker>().build()
            WorkManager.getInstance(requireContext()).enqueue(setupWorkRequest)
        }

        binding.checkboxAllChannels.setOnCheckedChangeListener { _, isChecked ->
            if (!isSettingAllCheckboxInternally) {
                // Applies only to the adapter's current items, so with a search active only the
                // matching channels change. The adapter then reloads the full list, so the filter
                // no longer shows.
                channelnotificationsAdapter.items.forEach { channel ->
                    dbHelper.setNotify(if (isChecked) 1 else 0, channel.id)
                }
                channelnotificationsAdapter.items = dbHelper.getAllChannels().toMutableList()
                channelnotificationsAdapter.notifyDataSetChanged()
            }
        }

        binding.searchViewChannels.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (isLoading) return false

                // Null text counts as an empty query, which shows every channel. Otherwise a
                // channel matches when its trimmed name contains the query, ignoring case, and a
                // null name never matches.
                val query = newText?.lowercase()?.trim() ?: ""
                val allChannels = dbHelper.getAllChannels()

                val filteredItems = (if (query.isEmpty()) {
                    allChannels
                } else {
                    allChannels.filter { channel ->
                        val channelName = channel.name?.trim() ?: ""
                        channelName.contains(query, ignoreCase = true)
                    }
                }).toMutableList()

                channelnotificationsAdapter.items = filteredItems
                channelnotificationsAdapter.notifyDataSetChanged()

                return false
            }
        })

        return root
    }

    private fun onChannelCheckedChanged(channelId: Long, isChecked: Boolean) {
        // isInitialized guards calls made before onCreateView sets the bar. Writing only when the
        // bar is GONE skips toggles that fire while a refresh is running.
        if (::progressBar.isInitialized && progressBar.visibility == View.GONE) {
            dbHelper.setNotify(
                if (isChecked) 1 else 0,
                channelId
            )
        }
        // After the write, so the select-all box reflects the stored states.
        updateSelectAllCheckbox()
    }

    fun updateSelectAllCheckbox() {
        val allChannels = dbHelper.getAllChannels()
        // all() on an empty list is true, so with no channels the box shows checked.
        val isAllSelected = allChannels.all { it.notificationStatus == 1 }

        isSettingAllCheckboxInternally = true
        binding.checkboxAllChannels.isChecked = isAllSelected
        isSettingAllCheckboxInternally = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Each view opens its own helper.
        dbHelper.close()
    }
}
