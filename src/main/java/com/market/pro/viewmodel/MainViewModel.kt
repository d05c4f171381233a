/*
 * Holds the session, the server connection and each screen's data as StateFlows filled from the
 * shop server's REST API. init collects AccountManager.current, and useAccount points the client
 * at that account's server and publishes its user, role and token. Requests go through call, which
 * counts the calls in flight for isLoading, resets and sets error, and passes the bearer token.
 * Most load and change methods launch in viewModelScope and write their result into a flow. After
 * dashboard, stock and product loads, the stored settings decide whether notifications are raised.
 */
package com.market.pro.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.market.pro.data.models.CashierDetailResponse
import com.market.pro.data.models.CompanyExpense
import com.market.pro.data.models.ComparisonData
import com.market.pro.data.models.CreateEmployeeRequest
import com.market.pro.data.models.CreateExpenseRequest
import com.market.pro.data.models.CreateSupplierRequest
import com.market.pro.data.models.CustomerDebt
import com.market.pro.data.models.DashboardData
import com.market.pro.data.models.DayRevenueExpenses
import com.market.pro.data.models.DaySales
import com.market.pro.data.models.Employee
import com.market.pro.data.models.EmployeeStat
import com.market.pro.data.models.LoginRequest
import com.market.pro.data.models.NoteRequest
import com.market.pro.data.models.PeakHoursResponse
import com.market.pro.data.models.Product
import com.market.pro.data.models.ReceivingDraftRequest
import com.market.pro.data.models.ReceivingItem
import com.market.pro.data.models.ReceivingItemRequest
import com.market.pro.data.models.ReceivingRequest
import com.market.pro.data.models.Sale
import com.market.pro.data.models.SaleDetail
import com.market.pro.data.models.SaleReturn
import com.market.pro.data.models.SavedAccount
import com.market.pro.data.models.ServerNote
import com.market.pro.data.models.StockItem
import com.market.pro.data.models.Supplier
import com.market.pro.data.models.User
import com.market.pro.data.network.ApiClient
import com.market.pro.data.network.ApiService
import com.market.pro.data.prefs.AccountManager
import com.market.pro.data.prefs.SettingsRepository
import com.market.pro.service.NotificationService
import com.market.pro.util.AppRole
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's one view model: the session, the settings and every screen's data, all through the
 * shop server's REST API.
 */
class MainViewModel(val application: Application) : ViewModel() {

    /**
     * Its current flow, collected in init, is the source of the session. login and logout change
     * the saved account rather than setting the token directly.
     */
    val accountManager = AccountManager(application)
    /**
     * Read with first() when deciding on notifications, so each check uses the value stored at
     * that moment.
     */
    val settings = SettingsRepository(application)

    /**
     * useAccount writes the token last, so anything reacting to a new token finds the user, role,
     * name and server already set for that account.
     */
    private val _token = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = _token.asStateFlow()
    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()
    private val _role = MutableStateFlow(AppRole.UNKNOWN)
    val role: StateFlow<AppRole> = _role.asStateFlow()
    /**
     * Holds the base URL as ApiClient.baseUrl returned it, which is also the URL that login saves
     * with the account.
     */
    private val _serverUrl = MutableStateFlow(DEFAULT_SERVER)
    val serverUrl: StateFlow<String> = _serverUrl.asStateFlow()
    private val _userName = MutableStateFlow("")
    val userName: StateFlow<String> = _userName.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    /** A success message to show once (e.g. a receiving was saved). */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    /** A quick action waiting for its screen ("export_pdf" opens the dashboard's export sheet,
     *  "add_expense" the expenses screen's new-expense sheet). */
    val pendingAction = MutableStateFlow<String?>(null)

    private val _dashboard = MutableStateFlow<DashboardData?>(null)
    val dashboard: StateFlow<DashboardData?> = _dashboard.asStateFlow()
    private val _salesByDay = MutableStateFlow<List<DaySales>>(emptyList())
    val salesByDay: StateFlow<List<DaySales>> = _salesByDay.asStateFlow()
    private val _revenueVsExpenses = MutableStateFlow<List<DayRevenueExpenses>>(emptyList())
    val revenueVsExpenses: StateFlow<List<DayRevenueExpenses>> = _revenueVsExpenses.asStateFlow()
    private val _comparison = MutableStateFlow<ComparisonData?>(null)
    val comparison: StateFlow<ComparisonData?> = _comparison.asStateFlow()
    private val _peakHours = MutableStateFlow<PeakHoursResponse?>(null)
    val peakHours: StateFlow<PeakHoursResponse?> = _peakHours.asStateFlow()
    private val _cashierDetail = MutableStateFlow<CashierDetailResponse?>(null)
    val cashierDetail: StateFlow<CashierDetailResponse?> = _cashierDetail.asStateFlow()
    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products.asStateFlow()
    private val _stock = MutableStateFlow<List<StockItem>>(emptyList())
    val stock: StateFlow<List<StockItem>> = _stock.asStateFlow()
    private val _sales = MutableStateFlow<List<Sale>>(emptyList())
    val sales: StateFlow<List<Sale>> = _sales.asStateFlow()
    private val _saleDetail = MutableStateFlow<SaleDetail?>(null)
    val saleDetail: StateFlow<SaleDetail?> = _saleDetail.asStateFlow()
    private val _returns = MutableStateFlow<List<SaleReturn>>(emptyList())
    val returns: StateFlow<List<SaleReturn>> = _returns.asStateFlow()
    private val _expenses = MutableStateFlow<List<CompanyExpense>>(emptyList())
    val expenses: StateFlow<List<CompanyExpense>> = _expenses.asStateFlow()
    private val _suppliers = MutableStateFlow<List<Supplier>>(emptyList())
    val suppliers: StateFlow<List<Supplier>> = _suppliers.asStateFlow()
    private val _employees = MutableStateFlow<List<Employee>>(emptyList())
    val employees: StateFlow<List<Employee>> = _employees.asStateFlow()
    private val _employeeStats = MutableStateFlow<List<EmployeeStat>>(emptyList())
    val employeeStats: StateFlow<List<EmployeeStat>> = _employeeStats.asStateFlow()
    private val _customerDebts = MutableStateFlow<List<CustomerDebt>>(emptyList())
    val customerDebts: StateFlow<List<CustomerDebt>> = _customerDebts.asStateFlow()
    private val _notes = MutableStateFlow<List<ServerNote>>(emptyList())
    val notes: StateFlow<List<ServerNote>> = _notes.asStateFlow()

    /**
     * Rebuilt only when connect gets a different base URL; apiUrl records the URL it was built
     * for.
     */
    private var api: ApiService = ApiClient.create(DEFAULT_SERVER)
    private var apiUrl = DEFAULT_SERVER
    /**
     * The number of calls in flight; call raises it before each request and lowers it afterwards.
     */
    private val running = AtomicInteger()

    init {
        // The current saved account is the session: at start, after login, and after a switch.
        viewModelScope.launch {
            // Runs for the view model's whole lifetime and handles each account the manager emits.
            accountManager.current.collect { account -> useAccount(account) }
        }
    }

    private fun useAccount(account: SavedAccount?) {
        // With no account, only the session fields are cleared and the screen data stays, which is
        // why logout clears it itself.
        if (account == null) {
            _token.value = null
            _user.value = null
            _role.value = AppRole.UNKNOWN
            _userName.value = ""
        } else {
            // Data is wiped only when the token changes. The same account emitted again keeps its
            // loaded lists, while switching to another account drops the previous account's data
            // before anything new loads.
            if (account.token != _token.value) clearData()
            // Connecting before the token is published means a load triggered by the new token
            // already goes to this account's server.
            connect(account.serverUrl)
            _user.value = User(account.id, account.username, account.displayName, account.role)
            _role.value = AppRole.fromRaw(account.role)
            _userName.value = account.displayName
            _token.value = account.token
        }
    }

    /**
     * Resets all seventeen data flows. The session fields, error, message and pendingAction are
     * left as they are.
     */
    private fun clearData() {
        _dashboard.value = null; _salesByDay.value = emptyList(); _revenueVsExpenses.value = emptyList()
        _comparison.value = null; _peakHours.value = null; _cashierDetail.value = null
        _products.value = emptyList(); _stock.value = emptyList(); _sales.value = emptyList()
        _saleDetail.value = null; _returns.value = emptyList(); _expenses.value = emptyList()
        _suppliers.value = emptyList(); _employees.value = emptyList(); _employeeStats.value = emptyList()
        _customerDebts.value = emptyList(); _notes.value = emptyList()
    }

    /**
     * Points the client at another server. With [check], asks it who the current token belongs to
     * (api/auth/me), so that a failure there shows as the error at once.
     */
    fun connect(url: String, check: Boolean = false) {
        // A blank URL is ignored, and the current server is kept.
        if (url.isBlank()) return
        val base = ApiClient.baseUrl(url)
        // The client is rebuilt only for a new base, so a connect to the same server, as
        // useAccount makes on each emission, keeps the existing client.
        if (base != apiUrl) {
            api = ApiClient.create(base)
            apiUrl = base
        }
        _serverUrl.value = base
        // The getMe result is not kept; only a failure matters, and call turns it into the error.
        // Without a token, nothing is checked.
        if (check && _token.value != null) launchCall { api, t -> api.getMe(t) }
    }

    fun clearError() { _error.value = null }
    fun clearMessage() { _message.value = null }

    /** Runs one server call with the spinner on; a failure becomes the error message. */
    private suspend fun <T> call(block: suspend (ApiService, String) -> T): T? {
        // Example: calls A and B start and the counter reaches 2. A ends and leaves 1, so the
        // spinner stays on; B ends at 0 and the spinner turns off. A single Boolean would have
        // switched off when A finished.
        running.incrementAndGet()
        _isLoading.value = true
        _error.value = null
        return try {
            // Without a session, an empty string goes to ApiClient.bearer; login takes this path
            // and ignores the token argument.
            block(api, ApiClient.bearer(_token.value ?: ""))
        } catch (e: Exception) {
            _error.value = errorText(e)
            // Null tells callers the call failed. Those that use ?: return@launch stop there, so
            // nothing after a failed request runs.
            null
        } finally {
            _isLoading.value = running.decrementAndGet() > 0
        }
    }

    private fun launchCall(block: suspend (ApiService, String) -> Unit) {
        viewModelScope.launch { call(block) }
    }

    /**
     * An HTTP error shows the server's own text when the body is a JSON object with an error or
     * message field, checked in that order. Otherwise it shows a generic server error with the
     * status code, for example 500. Any other exception, such as a network failure, shows the
     * no-connection text.
     */
    private fun errorText(e: Exception): String = when (e) {
        is HttpException -> {
            // Reading the error body can throw, so a failure there counts as having no body.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
            val fromServer = try {
                // A missing body becomes an empty string, which parses to no object. That throw,
                // and a field that isn't a string, both end in null, so the status-code text is
                // used.
                JsonParser.parseString(body ?: "").asJsonObject.let { o ->
                    (o.get("error") ?: o.get("message"))?.asString
                }
            } catch (_: Exception) { null }
            fromServer ?: "Ошибка сервера (${e.code()})"
        }
        else -> "Нет связи с сервером"
    }

    // ── Session ──────────────────────────────────────────────────────────

    fun login(serverUrl: String, username: String, password: String) {
        // The client is pointed at the typed server before the request, so the login goes there
        // and the saved account gets the normalized URL.
        connect(serverUrl)
        viewModelScope.launch {
            val res = call { api, _ -> api.login(LoginRequest(username, password)) } ?: return@launch
            // The session is not set here: the saved account changes, and the collector in init
            // then runs useAccount, which sets the token, user and role.
            accountManager.switchTo(
                SavedAccount(
                    id = res.user.id, serverUrl = _serverUrl.value, token = res.token,
                    username = res.user.username, displayName = res.user.displayName,
                    role = res.user.role
                )
            )
        }
    }

    fun logout() {
        // useAccount does not clear data for a missing account, so the lists are cleared here.
        accountManager.clearCurrent()
        clearData()
    }

    // ── Reports ──────────────────────────────────────────────────────────

    fun loadDashboard() {
        // The steps run in order. A failed dashboard stops everything; either chart call can fail
        // alone and keep its old value; notifications come last.
        viewModelScope.launch {
            val today = LocalDate.now()
            val d = call { api, t -> api.getDashboard(t) } ?: return@launch
            _dashboard.value = d
            // A seven-day window, from six days back through today, with both ends as ISO dates
            // from LocalDate.toString.
            call { api, t -> api.getSalesByDay(t, today.minusDays(6).toString(), today.toString()) }
                ?.let { _salesByDay.value = it.days }
            call { api, t -> api.getRevenueVsExpenses(t) }?.let { _revenueVsExpenses.value = it.days }
            // Runs after the revenue call so the daily summary reads today's expenses from the
            // fresh list.
            notifyAfterDashboard(d)
        }
    }

    private suspend fun notifyAfterDashboard(d: DashboardData) {
        // The master switch comes first, and then each notification type has its own setting.
        if (!settings.notificationsEnabled.first()) return
        if (settings.largeSaleNotify.first()) {
            NotificationService.checkLargeSale(application, d.revenue, settings.largeSaleThreshold.first())
        }
        if (settings.summaryNotify.first()) {
            // Today's row is matched by its ISO date string; with no row for today, expenses count
            // as 0.0.
            val todayExpenses = _revenueVsExpenses.value
                .firstOrNull { it.date == LocalDate.now().toString() }?.expenses ?: 0.0
            NotificationService.checkDailySummary(
                application, settings.summaryHour.first(), d.revenue, d.salesCount, d.profit, todayExpenses
            )
        }
    }

    /**
     * Called from both the stock and the product loads, each building its own list of low item
     * names.
     */
    private suspend fun notifyLowStock(names: List<String>) {
        if (settings.notificationsEnabled.first()) NotificationService.checkLowStock(application, names)
    }

    fun loadSalesByDay(from: String, to: String) = launchCall { api, t ->
        _salesByDay.value = api.getSalesByDay(t, from, to).days
    }

    fun loadRevenueVsExpenses(days: Int = 30) = launchCall { api, t ->
        _revenueVsExpenses.value = api.getRevenueVsExpenses(t, days).days
    }

    fun loadComparison(period: String) = launchCall { api, t ->
        _comparison.value = api.getComparison(t, period)
    }

    fun loadPeakHours(days: Int = 7) = launchCall { api, t ->
        _peakHours.value = api.getPeakHours(t, days)
    }

    fun loadCashierDetail(employeeId: Int, date: String = LocalDate.now().toString()) {
        // Cleared before the request so the screen shows neither the previous cashier while this
        // one loads nor after a failure; loadSaleDetail does the same for sales.
        _cashierDetail.value = null
        launchCall { api, t -> _cashierDetail.value = api.getCashierDetail(t, employeeId, date) }
    }

    fun loadEmployeeStats() = launchCall { api, t -> _employeeStats.value = api.getEmployeeStats(t) }

    fun loadDebtors() = launchCall { api, t -> _customerDebts.value = api.getCustomerDebts(t) }

    fun loadStock() {
        viewModelScope.launch {
            val list = call { api, t -> api.getStock(t) } ?: return@launch
            _stock.value = list
            notifyLowStock(list.filter { it.isLow }.map { it.name })
        }
    }

    // ── Sales, returns, expenses ─────────────────────────────────────────

    fun loadSales(from: String, to: String) = launchCall { api, t ->
        _sales.value = api.getSales(t, from, to).data
    }

    fun loadSaleDetail(id: Int) {
        _saleDetail.value = null
        launchCall { api, t -> _saleDetail.value = api.getSaleDetail(t, id) }
    }

    fun loadReturns(from: String, to: String) = launchCall { api, t ->
        _returns.value = api.getReturns(t, from, to).data
    }

    /** Returns once the list is loaded, so a caller can read [expenses] right after. */
    suspend fun loadExpenses(from: String, to: String) {
        // Here call runs in the caller's coroutine, so returning means the request has finished,
        // whether or not it succeeded.
        call { api, t -> _expenses.value = api.getExpenses(t, from, to).data }
    }

    fun createExpense(category: String, amount: Double, description: String?, from: String, to: String) {
        viewModelScope.launch {
            call { api, t -> api.createExpense(t, CreateExpenseRequest(category, amount, description)) }
                ?: return@launch
            // The list reloads for the caller's date range only after the create succeeded.
            loadExpenses(from, to)
        }
    }

    fun deleteExpense(id: Int) = launchCall { api, t ->
        api.deleteExpense(t, id)
        // The deleted expense is removed locally instead of refetched, and only if the delete
        // didn't throw.
        _expenses.value = _expenses.value.filterNot { it.id == id }
    }

    // ── Products and warehouse ───────────────────────────────────────────

    fun loadProducts(search: String = "") {
        viewModelScope.launch {
            val list = call { api, t -> api.getProducts(t, search).products } ?: return@launch
            _products.value = list
            // Here an item counts as low when its quantity is at or below its minimum, for example
            // 5 in stock with a minimum of 5.
            notifyLowStock(list.filter { it.stockQuantity <= it.minStock }.map { it.name })
        }
    }

    /** A receiving: a draft, one call per item, then complete; the products reload after. */
    fun submitReceiving(supplierId: Int?, items: List<ReceivingItemRequest>) {
        viewModelScope.launch {
            // The draft, each item and the completion run inside one call as separate requests in
            // order. If any of them throws, the rest are skipped, the draft is left uncompleted,
            // and the error shows.
            val done = call { api, t ->
                val draft = api.createReceivingDraft(t, ReceivingDraftRequest(supplierId))
                items.forEach { api.addReceivingItem(t, draft.id, it) }
                api.completeReceiving(t, draft.id)
            } ?: return@launch
            // Uses the server's message if it sent one, otherwise a default. A non-null message is
            // what empties the warehouse form.
            _message.value = done.message ?: "Приход сохранён"
            // Products and stock reload so their quantities reflect the receiving, and either load
            // may raise a low-stock notification.
            loadProducts()
            loadStock()
        }
    }

    /** An order to a supplier, sent as one receiving with its items and notes. */
    fun submitOrder(supplierId: Int?, items: List<ReceivingItem>, notes: String?) {
        viewModelScope.launch {
            // One request carries the whole order, and only products reload afterwards, not stock.
            val res = call { api, t -> api.createReceiving(t, ReceivingRequest(supplierId, items, notes)) }
                ?: return@launch
            _message.value = res.message ?: "Заявка отправлена"
            loadProducts()
        }
    }

    // ── Suppliers, employees, notes ──────────────────────────────────────

    fun loadSuppliers() = launchCall { api, t -> _suppliers.value = api.getSuppliers(t).data }

    /**
     * The create and the refetch share one call, so the spinner covers both and a failed create
     * skips the refetch. The supplier, employee and note changes below follow the same pattern.
     */
    fun createSupplier(name: String, phone: String?) = launchCall { api, t ->
        api.createSupplier(t, CreateSupplierRequest(name, phone))
        _suppliers.value = api.getSuppliers(t).data
    }

    fun deleteSupplier(id: Int) = launchCall { api, t ->
        api.deleteSupplier(t, id)
        _suppliers.value = api.getSuppliers(t).data
    }

    fun loadEmployees() = launchCall { api, t -> _employees.value = api.getEmployees(t).data }

    fun createEmployee(username: String, password: String, fullName: String?, role: String, phone: String?) =
        launchCall { api, t ->
            api.createEmployee(t, CreateEmployeeRequest(username, password, fullName, role, phone))
            _employees.value = api.getEmployees(t).data
        }

    fun deleteEmployee(id: Int) = launchCall { api, t ->
        api.deleteEmployee(t, id)
        _employees.value = api.getEmployees(t).data
    }

    fun loadNotes() = launchCall { api, t -> _notes.value = api.getNotes(t) }

    fun createNote(title: String, content: String) = launchCall { api, t ->
        api.createNote(t, NoteRequest(title, content))
        _notes.value = api.getNotes(t)
    }

    fun updateNote(id: Int, title: String, content: String) = launchCall { api, t ->
        api.updateNote(t, id, NoteRequest(title, content))
        _notes.value = api.getNotes(t)
    }

    fun deleteNote(id: Int) = launchCall { api, t ->
        api.deleteNote(t, id)
        _notes.value = api.getNotes(t)
    }

    companion object {
        /** The shop server on this machine until the user gives another. */
        const val DEFAULT_SERVER = "http://127.0.0.1:8080/"
    }
}
