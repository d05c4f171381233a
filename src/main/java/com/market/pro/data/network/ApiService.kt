/*
 * Declares the back-end HTTP calls as a Retrofit interface: each suspend method is one request,
 * built from its annotations, with the JSON reply parsed into the declared model type. Every
 * method except login takes the session token as its first argument and sends it unchanged as the
 * Authorization header, so callers must add any scheme prefix themselves. Paths have no leading
 * slash, so Retrofit resolves them against the path of the base URL. The return types are plain
 * models rather than Response wrappers, so a non-2xx reply is thrown as an HttpException instead
 * of being returned.
 */
package com.market.pro.data.network

import com.market.pro.data.models.CashierDetailResponse
import com.market.pro.data.models.CompanyExpense
import com.market.pro.data.models.ComparisonData
import com.market.pro.data.models.CompleteResponse
import com.market.pro.data.models.CreateEmployeeRequest
import com.market.pro.data.models.CreateExpenseRequest
import com.market.pro.data.models.CreateSupplierRequest
import com.market.pro.data.models.CustomerDebt
import com.market.pro.data.models.DashboardData
import com.market.pro.data.models.Employee
import com.market.pro.data.models.EmployeeStat
import com.market.pro.data.models.EmployeesResponse
import com.market.pro.data.models.ExpensesResponse
import com.market.pro.data.models.LoginRequest
import com.market.pro.data.models.LoginResponse
import com.market.pro.data.models.NoteRequest
import com.market.pro.data.models.OkResponse
import com.market.pro.data.models.PeakHoursResponse
import com.market.pro.data.models.ProductsResponse
import com.market.pro.data.models.ReceivingDraft
import com.market.pro.data.models.ReceivingDraftRequest
import com.market.pro.data.models.ReceivingItemRequest
import com.market.pro.data.models.ReceivingItemResponse
import com.market.pro.data.models.ReceivingRequest
import com.market.pro.data.models.ReceivingResponse
import com.market.pro.data.models.ReturnsResponse
import com.market.pro.data.models.RevenueVsExpensesResponse
import com.market.pro.data.models.SaleDetail
import com.market.pro.data.models.SalesByDayResponse
import com.market.pro.data.models.SalesResponse
import com.market.pro.data.models.ServerNote
import com.market.pro.data.models.StockItem
import com.market.pro.data.models.Supplier
import com.market.pro.data.models.SuppliersResponse
import com.market.pro.data.models.User

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit API service. The token is passed as the value of the Authorization header.
 */
interface ApiService {

    // ═══════════════ AUTH (/api/auth) ═══════════════

    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /**
     * Unlike login, this needs the token header; the reply is parsed straight into User.
     */
    @GET("api/auth/me")
    suspend fun getMe(@Header("Authorization") token: String): User

    // ═══════════════ DASHBOARD (/api/reports) ═══════════════

    @GET("api/reports/dashboard")
    suspend fun getDashboard(@Header("Authorization") token: String): DashboardData

    /**
     * date_from and date_to are forwarded exactly as given, with no formatting or validation here,
     * so the caller decides their format and must match what the server expects.
     */
    @GET("api/reports/sales-by-day")
    suspend fun getSalesByDay(
        @Header("Authorization") token: String,
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String
    ): SalesByDayResponse

    /**
     * Kotlin callers that leave out days send days=7; the parameter is an Int and never null, so
     * Retrofit always adds it to the query string.
     */
    @GET("api/reports/peak-hours")
    suspend fun getPeakHours(
        @Header("Authorization") token: String,
        @Query("days") days: Int = 7
    ): PeakHoursResponse

    /**
     * Leaving out period sends period=today rather than omitting the parameter.
     */
    @GET("api/reports/comparison")
    suspend fun getComparison(
        @Header("Authorization") token: String,
        @Query("period") period: String = "today"
    ): ComparisonData

    /**
     * Leaving out days sends days=30, a longer default window than getPeakHours uses.
     */
    @GET("api/reports/revenue-vs-expenses")
    suspend fun getRevenueVsExpenses(
        @Header("Authorization") token: String,
        @Query("days") days: Int = 30
    ): RevenueVsExpensesResponse

    /**
     * This endpoint and the two below reply with a bare JSON array, not a wrapper object, so they
     * are parsed directly into a List.
     */
    @GET("api/reports/employee-stats")
    suspend fun getEmployeeStats(@Header("Authorization") token: String): List<EmployeeStat>

    @GET("api/reports/customer-debts")
    suspend fun getCustomerDebts(@Header("Authorization") token: String): List<CustomerDebt>

    @GET("api/reports/stock")
    suspend fun getStock(@Header("Authorization") token: String): List<StockItem>

    /**
     * employeeId fills the path segment and date goes in the query, so employee 5 becomes a
     * request to api/reports/cashier-sales/5?date=....
     */
    @GET("api/reports/cashier-sales/{employeeId}")
    suspend fun getCashierDetail(
        @Header("Authorization") token: String,
        @Path("employeeId") employeeId: Int,
        @Query("date") date: String
    ): CashierDetailResponse

    // ═══════════════ POS (/api/pos) ═══════════════

    @GET("api/pos/sales")
    suspend fun getSales(
        @Header("Authorization") token: String,
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String,
        @Query("limit") limit: Int = 100
    ): SalesResponse

    /**
     * The id replaces {id} in the path, so a sale id of 42 requests api/pos/sales/42.
     */
    @GET("api/pos/sales/{id}")
    suspend fun getSaleDetail(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): SaleDetail

    /**
     * Takes the same date range and default limit of 100 as getSales, but replies with
     * ReturnsResponse.
     */
    @GET("api/pos/returns")
    suspend fun getReturns(
        @Header("Authorization") token: String,
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String,
        @Query("limit") limit: Int = 100
    ): ReturnsResponse

    /**
     * Listing expenses uses this path with GET, and createExpense below posts to the same path.
     */
    @GET("api/pos/expenses")
    suspend fun getExpenses(
        @Header("Authorization") token: String,
        @Query("date_from") dateFrom: String,
        @Query("date_to") dateTo: String,
        @Query("limit") limit: Int = 100
    ): ExpensesResponse

    /**
     * The reply is parsed as the single CompanyExpense created from the request.
     */
    @POST("api/pos/expenses")
    suspend fun createExpense(
        @Header("Authorization") token: String,
        @Body request: CreateExpenseRequest
    ): CompanyExpense

    /**
     * The reply is an OkResponse, not the deleted expense, so callers must drop it from any local
     * list themselves.
     */
    @DELETE("api/pos/expenses/{id}")
    suspend fun deleteExpense(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): OkResponse

    // ═══════════════ PRODUCTS (/api/products) ═══════════════

    @GET("api/products")
    suspend fun getProducts(
        @Header("Authorization") token: String,
        @Query("search") search: String = "",
        @Query("limit") limit: Int = 100
    ): ProductsResponse

    // ═══════════════ WAREHOUSE (/api/warehouse) ═══════════════

    @POST("api/warehouse/receivings")
    suspend fun createReceivingDraft(
        @Header("Authorization") token: String,
        @Body request: ReceivingDraftRequest
    ): ReceivingDraft

    /**
     * Posts to the same path as createReceivingDraft. Only the Kotlin body and result types
     * differ, so the method that is called decides how the request is serialised and how the reply
     * is parsed.
     */
    @POST("api/warehouse/receivings")
    suspend fun createReceiving(
        @Header("Authorization") token: String,
        @Body request: ReceivingRequest
    ): ReceivingResponse

    /**
     * Adds one line, given as a single ReceivingItemRequest, to the receiving named by the id in
     * the path, so that receiving has to exist before this call.
     */
    @POST("api/warehouse/receivings/{id}/items")
    suspend fun addReceivingItem(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Body request: ReceivingItemRequest
    ): ReceivingItemResponse

    /**
     * With no body argument an empty map is passed, so this POST still hands a request body to the
     * converter.
     */
    @POST("api/warehouse/receivings/{id}/complete")
    suspend fun completeReceiving(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Body body: Map<String, String> = emptyMap()
    ): CompleteResponse

    // ═══════════════ SUPPLIERS (/api/suppliers) ═══════════════

    @GET("api/suppliers")
    suspend fun getSuppliers(@Header("Authorization") token: String): SuppliersResponse

    /**
     * Returns the created Supplier parsed from the reply, unlike the delete below, which only
     * returns OkResponse.
     */
    @POST("api/suppliers")
    suspend fun createSupplier(
        @Header("Authorization") token: String,
        @Body request: CreateSupplierRequest
    ): Supplier

    @DELETE("api/suppliers/{id}")
    suspend fun deleteSupplier(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): OkResponse

    // ═══════════════ EMPLOYEES (/api/employees) ═══════════════

    @GET("api/employees")
    suspend fun getEmployees(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int = 100
    ): EmployeesResponse

    /**
     * The reply is parsed as the single Employee created from the request.
     */
    @POST("api/employees")
    suspend fun createEmployee(
        @Header("Authorization") token: String,
        @Body request: CreateEmployeeRequest
    ): Employee

    @DELETE("api/employees/{id}")
    suspend fun deleteEmployee(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): OkResponse

    // ═══════════════ NOTES (/api/notes) ═══════════════

    @GET("api/notes")
    suspend fun getNotes(@Header("Authorization") token: String): List<ServerNote>

    /**
     * NoteRequest is also the body of updateNote, so create and update send the same fields.
     */
    @POST("api/notes")
    suspend fun createNote(
        @Header("Authorization") token: String,
        @Body request: NoteRequest
    ): ServerNote

    /**
     * PUT replaces the note named by the id in the path, and the reply is parsed into ServerNote
     * just as for createNote.
     */
    @PUT("api/notes/{id}")
    suspend fun updateNote(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Body request: NoteRequest
    ): ServerNote

    /**
     * Like the other deletes, only an OkResponse comes back, so any local copy of the note has to
     * be removed by the caller.
     */
    @DELETE("api/notes/{id}")
    suspend fun deleteNote(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): OkResponse
}
