// Stand-in for the shop's REST server, which cannot be had here: a small working server on 127.0.0.1 (JDK HttpServer +
// Gson) that serves every endpoint of the app's ApiService and computes each answer from its seeded data (ShopData.kt).
package com.market.pro.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeParseException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

internal class ApiError(val status: Int, message: String) : Exception(message)

class ShopServer(port: Int = 8080) {
    private val data = ShopData()
    private val lock = Any()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val pool: ExecutorService = Executors.newFixedThreadPool(8) { r -> Thread(r, "shop-stand-in").apply { isDaemon = true } }

    /** The port actually bound (useful when constructed with 0). */
    val port: Int = http.address.port

    fun start(): ShopServer {
        http.executor = pool
        http.createContext("/") { ex -> handle(ex) }
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    // ─────────────────────────────── plumbing ───────────────────────────────

    private class Req(val query: Map<String, String>, val rawBody: String, val args: List<String>) {
        lateinit var user: Emp
        val id: Int get() = args[0].toIntOrNull() ?: throw ApiError(404, "Не найдено")
        val body: JsonObject by lazy {
            if (rawBody.isBlank()) JsonObject() else {
                val el = try { JsonParser.parseString(rawBody) } catch (e: JsonParseException) { throw ApiError(400, "Некорректный JSON") }
                if (el.isJsonObject) el.asJsonObject else throw ApiError(400, "Ожидался JSON-объект")
            }
        }
    }

    private class Route(val method: String, pattern: String, val auth: Boolean, val fn: (Req) -> Any) {
        val regex = Regex(pattern.replace("{id}", "([^/]+)"))
    }

    private val routes: List<Route> = listOf(
        Route("POST", "api/auth/login", false, ::login),
        Route("GET", "api/auth/me", true) { userJson(it.user) },
        Route("GET", "api/reports/dashboard", true) { dashboard() },
        Route("GET", "api/reports/sales-by-day", true, ::salesByDay),
        Route("GET", "api/reports/peak-hours", true, ::peakHours),
        Route("GET", "api/reports/comparison", true, ::comparison),
        Route("GET", "api/reports/revenue-vs-expenses", true, ::revenueVsExpenses),
        Route("GET", "api/reports/employee-stats", true) { employeeStats() },
        Route("GET", "api/reports/customer-debts", true) { customerDebts() },
        Route("GET", "api/reports/stock", true) { data.products.map(::stockJson) },
        Route("GET", "api/reports/cashier-sales/{id}", true, ::cashierSales),
        Route("GET", "api/pos/sales", true, ::salesList),
        Route("GET", "api/pos/sales/{id}", true) { r -> saleDetail(data.sales.firstOrNull { it.id == r.id } ?: throw ApiError(404, "Продажа не найдена")) },
        Route("GET", "api/pos/returns", true, ::returnsList),
        Route("GET", "api/pos/expenses", true, ::expensesList),
        Route("POST", "api/pos/expenses", true, ::createExpense),
        Route("DELETE", "api/pos/expenses/{id}", true) { r -> remove(data.expenses, "Расход не найден") { it.id == r.id } },
        Route("GET", "api/products", true, ::productsList),
        Route("POST", "api/warehouse/receivings", true, ::createReceiving),
        Route("POST", "api/warehouse/receivings/{id}/items", true, ::addReceivingItem),
        Route("POST", "api/warehouse/receivings/{id}/complete", true, ::completeReceiving),
        Route("GET", "api/suppliers", true) { page(data.suppliers, Int.MAX_VALUE, ::supplierJson) },
        Route("POST", "api/suppliers", true, ::createSupplier),
        Route("DELETE", "api/suppliers/{id}", true) { r -> remove(data.suppliers, "Поставщик не найден") { it.id == r.id } },
        Route("GET", "api/employees", true) { r -> page(data.employees.filter { !it.deleted }, r.limit(), ::employeeJson) },
        Route("POST", "api/employees", true, ::createEmployee),
        Route("DELETE", "api/employees/{id}", true, ::deleteEmployee),
        Route("GET", "api/notes", true) { data.notes.sortedWith(compareByDescending<Note> { it.createdAt }.thenByDescending { it.id }).map(::noteJson) },
        Route("POST", "api/notes", true, ::createNote),
        Route("PUT", "api/notes/{id}", true, ::updateNote),
        Route("DELETE", "api/notes/{id}", true) { r -> remove(data.notes, "Заметка не найдена") { it.id == r.id } },
    )

    private fun handle(ex: HttpExchange) {
        var status = 200
        val payload: Any? = try {
            ex.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8).let { raw ->
                val path = (ex.requestURI.path ?: "").split('/').filter { it.isNotEmpty() }.joinToString("/")
                val matches = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
                if (matches.isEmpty()) throw ApiError(404, "Не найдено: /$path")
                val (route, m) = matches.firstOrNull { it.first.method == ex.requestMethod } ?: run {
                    ex.responseHeaders.set("Allow", matches.joinToString(", ") { it.first.method })
                    throw ApiError(405, "Метод ${ex.requestMethod} не поддерживается для /$path")
                }
                val req = Req(parseQuery(ex.requestURI.rawQuery), raw, m.groupValues.drop(1))
                synchronized(lock) {
                    if (route.auth) req.user = authenticate(ex.requestHeaders.getFirst("Authorization"))
                    route.fn(req)
                }
            }
        } catch (e: ApiError) {
            status = e.status
            mapOf("error" to e.message, "message" to e.message)
        } catch (e: Exception) {
            status = 500
            mapOf("error" to "Внутренняя ошибка сервера", "message" to e.toString())
        }
        val bytes = gson.toJson(payload).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

    private fun authenticate(header: String?): Emp {
        val h = header?.trim().orEmpty()
        val token = if (h.startsWith("Bearer ", ignoreCase = true)) h.substring(7).trim() else h
        if (token.isEmpty()) throw ApiError(401, "Требуется авторизация")
        val id = data.tokens[token] ?: throw ApiError(401, "Недействительный или устаревший токен")
        return data.emp(id)?.takeIf { !it.deleted } ?: throw ApiError(401, "Пользователь не найден")
    }

    private fun JsonObject.str(k: String): String? = get(k)?.takeIf { !it.isJsonNull }?.let {
        if (it.isJsonPrimitive) it.asString else throw ApiError(400, "Поле «$k» должно быть строкой")
    }

    private fun JsonObject.num(k: String): Double? = get(k)?.takeIf { !it.isJsonNull }?.let {
        (if (it.isJsonPrimitive) it.asString.trim().toDoubleOrNull() else null)?.takeIf { d -> d.isFinite() }
            ?: throw ApiError(400, "Поле «$k» должно быть числом")
    }

    private fun JsonObject.int(k: String): Int? = num(k)?.let { if (it % 1.0 == 0.0) it.toInt() else throw ApiError(400, "Поле «$k» должно быть целым числом") }

    private fun Req.date(k: String): LocalDate {
        val v = query[k]?.trim().takeUnless { it.isNullOrEmpty() } ?: throw ApiError(400, "Не указан параметр $k (ГГГГ-ММ-ДД)")
        return try { LocalDate.parse(v) } catch (e: DateTimeParseException) { throw ApiError(400, "Неверная дата в $k: $v (нужно ГГГГ-ММ-ДД)") }
    }

    private fun Req.range(): Pair<LocalDate, LocalDate> {
        val from = date("date_from"); val to = date("date_to")
        if (from.isAfter(to)) throw ApiError(400, "date_from позже date_to")
        return from to to
    }

    private fun Req.int(k: String, default: Int, min: Int, max: Int): Int {
        val v = query[k]?.trim().takeUnless { it.isNullOrEmpty() } ?: return default
        return v.toIntOrNull()?.takeIf { it in min..max } ?: throw ApiError(400, "Параметр $k должен быть целым числом от $min до $max")
    }

    private fun Req.limit() = int("limit", 100, 1, 100_000)

    private fun <T> page(list: List<T>, limit: Int, f: (T) -> Any) = mapOf("data" to list.take(limit).map(f), "total" to list.size)

    private fun <T> remove(list: MutableList<T>, notFound: String, pred: (T) -> Boolean): Any {
        if (!list.removeIf(pred)) throw ApiError(404, notFound)
        return mapOf("ok" to true)
    }

    private fun pct(cur: Double, prev: Double): Int = if (prev == 0.0) 0 else ((cur - prev) / prev * 100).roundToInt()
    private fun salesIn(from: LocalDate, to: LocalDate) = data.sales.filter { it.at.toLocalDate() in from..to }
    private fun avg(sum: Double, n: Int) = if (n == 0) 0.0 else r2(sum / n)
    private fun nowTs() = LocalDateTime.now().withNano(0)

    // ─────────────────────────────── JSON shapes ───────────────────────────────

    private fun userJson(e: Emp) = mapOf("id" to e.id, "username" to e.username, "full_name" to e.fullName, "role" to e.role)
    private fun employeeJson(e: Emp) = userJson(e) + mapOf("phone" to e.phone, "is_active" to !e.deleted, "created_at" to e.createdAt.fmt())
    private fun supplierJson(s: Supp) = mapOf("id" to s.id, "name" to s.name, "phone" to (s.phone ?: ""))
    private fun noteJson(n: Note) = mapOf("id" to n.id, "title" to n.title, "content" to n.content, "created_at" to n.createdAt.fmt(), "updated_at" to n.updatedAt?.fmt())
    private fun stockJson(p: Prod) = mapOf("id" to p.id, "name" to p.name, "stock_quantity" to p.stock, "min_stock" to p.minStock, "unit_name" to p.unit, "purchase_price" to p.purchasePrice)
    private fun productJson(p: Prod) = mapOf(
        "id" to p.id, "name" to p.name, "selling_price" to p.sellingPrice, "purchase_price" to p.purchasePrice,
        "wholesale_price" to p.wholesalePrice, "stock_quantity" to p.stock, "min_stock" to p.minStock, "category_name" to p.category,
        "unit_name" to p.unit, "barcode" to p.barcode, "sku" to p.sku, "is_active" to p.active,
    )
    private fun expenseJson(e: Expense) = mapOf(
        "id" to e.id, "category" to e.category, "amount" to e.amount, "description" to e.description,
        "employee_name" to e.employeeName, "created_at" to e.at.fmt(),
    )
    private fun saleJson(s: Sale) = mapOf(
        "id" to s.id, "total_amount" to s.total, "discount" to s.discount, "paid_amount" to s.paid, "payment_method" to s.method,
        "payment_status" to s.status, "employee_name" to data.empName(s.employeeId), "customer_name" to s.customer?.name,
        "created_at" to s.at.fmt(),
    )
    private fun saleDetail(s: Sale): Any {
        val rets = data.returns.filter { it.sale === s }
        return saleJson(s) + mapOf(
            "payment_method2" to s.method2, "amount_method2" to s.amount2, "customer_phone" to s.customer?.phone,
            "items" to s.items.map {
                mapOf("product_id" to it.productId, "product_name" to it.productName, "quantity" to it.qty, "price" to it.price,
                    "total" to it.total, "discount" to it.discount, "purchase_price" to it.purchasePrice)
            },
            "returns_count" to rets.size, "returns_total_amount" to r2(rets.sumOf { it.total }),
            "bonus_used" to s.bonusUsed, "bonus_earned" to s.bonusEarned,
        )
    }
    private fun returnJson(r: Ret) = mapOf(
        "id" to r.id, "sale_id" to r.sale.id, "reason" to r.reason, "total_amount" to r.total, "return_method" to r.method,
        "items" to r.items.map { mapOf("product_id" to it.productId, "product_name" to it.productName, "quantity" to it.qty, "price" to it.price, "total" to r2(it.qty * it.price)) },
        "created_at" to r.at.fmt(), "employee_name" to data.empName(r.employeeId), "sale_total" to r.sale.total,
    )

    // ─────────────────────────────── auth ───────────────────────────────

    private fun login(r: Req): Any {
        val username = r.body.str("username")?.trim().orEmpty()
        val password = r.body.str("password").orEmpty()
        if (username.isEmpty() || password.isEmpty()) throw ApiError(400, "Укажите логин и пароль")
        val e = data.employees.firstOrNull { !it.deleted && it.username.equals(username, ignoreCase = true) && it.password == password }
            ?: throw ApiError(401, "Неверный логин или пароль")
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        data.tokens[token] = e.id
        return mapOf("token" to token, "user" to userJson(e))
    }

    // ─────────────────────────────── reports ───────────────────────────────

    private fun dashboard(): Any {
        val today = LocalDate.now()
        val ts = salesIn(today, today)
        val rets = data.returns.filter { it.at.toLocalDate() == today }
        val revenue = r2(ts.sumOf { it.total })
        val received = r2(ts.sumOf { it.paid })
        val cashiers = ts.groupBy { it.employeeId }.map { (id, list) ->
            val rev = r2(list.sumOf { it.total })
            mapOf("id" to id, "name" to (data.empName(id) ?: ""), "sales_count" to list.size, "revenue" to rev,
                "avg_check" to avg(rev, list.size), "returns_count" to rets.count { it.employeeId == id })
        }.sortedByDescending { it["revenue"] as Double }
        return mapOf(
            "revenue" to revenue, "received" to received, "debt" to r2(revenue - received),
            "customer_debt" to r2(data.sales.sumOf { it.unpaid } - data.payments.sumOf { it.amount }),
            "sales_count" to ts.size, "profit" to r2(ts.sumOf { it.profit }),
            "returns_total" to r2(rets.sumOf { it.total }), "returns_count" to rets.size,
            "debt_payments" to r2(data.payments.filter { it.at.toLocalDate() == today }.sumOf { it.amount }),
            "cashierStats" to cashiers,
        )
    }

    private fun salesByDay(r: Req): Any {
        val (from, to) = r.range()
        if (from.plusDays(3660).isBefore(to)) throw ApiError(400, "Слишком большой период")
        val byDay = salesIn(from, to).groupBy { it.at.toLocalDate() }
        return mapOf("days" to from.datesUntil(to.plusDays(1)).toList().map { d ->
            val l = byDay[d].orEmpty()
            mapOf("date" to d.toString(), "revenue" to r2(l.sumOf { it.total }), "sales_count" to l.size, "profit" to r2(l.sumOf { it.profit }))
        })
    }

    private fun peakHours(r: Req): Any {
        val days = r.int("days", 7, 1, 366)
        val today = LocalDate.now()
        val byHour = salesIn(today.minusDays(days - 1L), today).groupBy { it.at.hour }
        val hours = (0..23).map { h -> Triple(h, byHour[h].orEmpty().size, r2(byHour[h].orEmpty().sumOf { it.total })) }
        val peak = hours.filter { it.second > 0 }.maxWithOrNull(compareBy<Triple<Int, Int, Double>> { it.second }.thenBy { it.third })?.first ?: 0
        return mapOf("peak_hour" to peak, "days" to days, "hours" to hours.map { mapOf("hour" to it.first, "sales_count" to it.second, "revenue" to it.third) })
    }

    private fun periodStats(from: LocalDate, to: LocalDate): Map<String, Any> {
        val s = salesIn(from, to)
        val revenue = r2(s.sumOf { it.total })
        return mapOf("revenue" to revenue, "sales_count" to s.size, "avg_check" to avg(revenue, s.size),
            "expenses" to r2(data.expenses.filter { it.at.toLocalDate() in from..to }.sumOf { it.amount }),
            "profit" to r2(s.sumOf { it.profit }))
    }

    private fun comparison(r: Req): Any {
        val period = r.query["period"]?.trim().takeUnless { it.isNullOrEmpty() } ?: "today"
        val len = when (period) { "today" -> 1L; "week" -> 7L; "month" -> 30L; else -> throw ApiError(400, "Неизвестный период: $period (today, week, month)") }
        val today = LocalDate.now()
        val cur = periodStats(today.minusDays(len - 1), today)
        val prev = periodStats(today.minusDays(2 * len - 1), today.minusDays(len))
        fun d(k: String) = (cur[k] as Number).toDouble() to (prev[k] as Number).toDouble()
        val changes = listOf("revenue", "sales_count", "avg_check", "expenses", "profit")
            .zip(listOf("revenue_pct", "sales_pct", "avg_check_pct", "expenses_pct", "profit_pct"))
            .associate { (k, out) -> d(k).let { (c, p) -> out to pct(c, p) } }
        return mapOf("period" to period, "current" to cur, "previous" to prev, "changes" to changes)
    }

    private fun revenueVsExpenses(r: Req): Any {
        val days = r.int("days", 30, 1, 366)
        val today = LocalDate.now()
        return mapOf("days" to (days - 1 downTo 0).map { off ->
            val d = today.minusDays(off.toLong())
            mapOf("date" to d.toString(), "revenue" to r2(salesIn(d, d).sumOf { it.total }),
                "expenses" to r2(data.expenses.filter { it.at.toLocalDate() == d }.sumOf { it.amount }))
        })
    }

    private fun employeeStats(): Any {
        val today = LocalDate.now()
        val from = today.minusDays(29)
        val rets = data.returns.filter { it.at.toLocalDate() in from..today }
        return salesIn(from, today).groupBy { it.employeeId }.map { (id, list) ->
            val e = data.emp(id)
            mapOf("employee_id" to id, "employee_name" to (e?.name ?: ""), "role" to (e?.role ?: ""), "sales_count" to list.size,
                "total_revenue" to r2(list.sumOf { it.total }), "total_profit" to r2(list.sumOf { it.profit }),
                "days_worked" to list.map { it.at.toLocalDate() }.distinct().size, "returns_count" to rets.count { it.employeeId == id })
        }.sortedByDescending { it["total_revenue"] as Double }
    }

    private fun customerDebts(): Any = data.customers.mapNotNull { c ->
        val own = data.sales.filter { it.customer === c }
        val paid = data.payments.filter { it.customer === c }
        val debt = r2(own.sumOf { it.unpaid } - paid.sumOf { it.amount })
        if (debt <= 0.0) null else mapOf(
            "id" to c.id, "name" to c.name, "phone" to c.phone, "total_debt" to debt, "sales_count" to own.size,
            "last_purchase" to own.maxOfOrNull { it.at }?.fmt(), "last_payment" to paid.maxOfOrNull { it.at }?.fmt(),
        )
    }.sortedByDescending { it["total_debt"] as Double }

    private fun cashierSales(r: Req): Any {
        val e = data.emp(r.id) ?: throw ApiError(404, "Сотрудник не найден")
        val date = if (r.query["date"].isNullOrBlank()) LocalDate.now() else r.date("date")
        val list = salesIn(date, date).filter { it.employeeId == e.id }.sortedBy { it.at }
        val revenue = r2(list.sumOf { it.total })
        val top = list.flatMap { it.items }.groupBy { it.productName }.map { (n, l) -> n to l.sumOf { it.qty } }
            .sortedWith(compareByDescending<Pair<String, Double>> { it.second }.thenBy { it.first }).take(5)
        return mapOf(
            "sales" to list.map { mapOf("id" to it.id, "total" to it.total, "payment_status" to it.status, "payment_type" to it.method,
                "time" to it.at.format(HOUR_MIN), "items_count" to it.items.size) },
            "revenue" to revenue, "sales_count" to list.size, "avg_check" to avg(revenue, list.size),
            "top_products" to top.map { mapOf("name" to it.first, "qty" to it.second) },
        )
    }

    // ─────────────────────────────── POS ───────────────────────────────

    private fun salesList(r: Req): Any {
        val (from, to) = r.range()
        return page(salesIn(from, to).sortedWith(compareByDescending<Sale> { it.at }.thenByDescending { it.id }), r.limit(), ::saleJson)
    }

    private fun returnsList(r: Req): Any {
        val (from, to) = r.range()
        return page(data.returns.filter { it.at.toLocalDate() in from..to }.sortedWith(compareByDescending<Ret> { it.at }.thenByDescending { it.id }), r.limit(), ::returnJson)
    }

    private fun expensesList(r: Req): Any {
        val (from, to) = r.range()
        return page(data.expenses.filter { it.at.toLocalDate() in from..to }.sortedWith(compareByDescending<Expense> { it.at }.thenByDescending { it.id }), r.limit(), ::expenseJson)
    }

    private fun createExpense(r: Req): Any {
        val category = r.body.str("category")?.trim().orEmpty()
        if (category.isEmpty()) throw ApiError(400, "Укажите категорию расхода")
        val amount = r.body.num("amount") ?: throw ApiError(400, "Укажите сумму расхода")
        if (amount <= 0) throw ApiError(400, "Сумма расхода должна быть больше нуля")
        val e = Expense(data.newId("exp"), category, r2(amount), r.body.str("description")?.trim()?.takeIf { it.isNotEmpty() }, r.user.name, nowTs())
        data.expenses += e
        return expenseJson(e)
    }

    // ─────────────────────────────── products & warehouse ───────────────────────────────

    private fun productsList(r: Req): Any {
        val q = r.query["search"]?.trim().orEmpty()
        val found = data.products.filter { p ->
            q.isEmpty() || listOfNotNull(p.name, p.barcode, p.sku).any { it.contains(q, ignoreCase = true) }
        }
        return page(found, r.limit(), ::productJson)
    }

    private fun supplierOf(body: JsonObject): Int? = body.int("supplier_id")?.also { id ->
        if (data.suppliers.none { it.id == id }) throw ApiError(404, "Поставщик не найден")
    }

    private fun createReceiving(r: Req): Any {
        val body = r.body
        if (!body.has("items")) {
            val rec = Receiving(data.newId("rec"), supplierOf(body), body.str("notes"), nowTs())
            data.receivings += rec
            return mapOf("id" to rec.id, "invoice_number" to rec.invoice)
        }
        val arr = body.get("items").takeIf { it.isJsonArray }?.asJsonArray ?: throw ApiError(400, "Поле «items» должно быть массивом")
        if (arr.isEmpty) throw ApiError(400, "Список товаров пуст")
        val supplier = supplierOf(body)
        val lines = arr.map { el ->
            val o = el.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError(400, "Каждая позиция должна быть объектом")
            val p = data.product(o.int("product_id") ?: throw ApiError(400, "Не указан product_id")) ?: throw ApiError(404, "Товар не найден: ${o.get("product_id")}")
            val q = o.num("quantity") ?: throw ApiError(400, "Не указано количество")
            if (q <= 0) throw ApiError(400, "Количество должно быть больше нуля: ${p.name}")
            val price = o.num("price") ?: p.purchasePrice
            if (price < 0) throw ApiError(400, "Цена не может быть отрицательной: ${p.name}")
            Triple(p, q, price)
        }
        val rec = Receiving(data.newId("rec"), supplier, body.str("notes"), nowTs())
        lines.forEach { (p, q, price) -> rec.items += RecItem(data.newId("recItem"), p.id, p.name, p.unit, q, price) }
        applyReceiving(rec)
        data.receivings += rec
        return mapOf("id" to rec.id, "message" to "Приход ${rec.invoice} оформлен: позиций ${rec.items.size}")
    }

    private fun applyReceiving(rec: Receiving) {
        rec.items.forEach { i -> data.product(i.productId)?.let { it.stock = r2(it.stock + i.qty); it.purchasePrice = i.price } }
        rec.completed = true
    }

    private fun receiving(r: Req) = data.receivings.firstOrNull { it.id == r.id } ?: throw ApiError(404, "Приход не найден")

    private fun addReceivingItem(r: Req): Any {
        val rec = receiving(r)
        if (rec.completed) throw ApiError(409, "Приход ${rec.invoice} уже проведён")
        val p = data.product(r.body.int("product_id") ?: throw ApiError(400, "Не указан product_id")) ?: throw ApiError(404, "Товар не найден")
        val q = r.body.num("quantity") ?: throw ApiError(400, "Не указано количество")
        if (q <= 0) throw ApiError(400, "Количество должно быть больше нуля")
        val price = r.body.num("purchase_price") ?: p.purchasePrice
        if (price < 0) throw ApiError(400, "Цена не может быть отрицательной")
        val item = RecItem(data.newId("recItem"), p.id, r.body.str("product_name")?.takeIf { it.isNotBlank() } ?: p.name,
            r.body.str("unit_name") ?: p.unit, q, price)
        rec.items += item
        return mapOf("id" to item.id, "receiving_id" to rec.id, "product_id" to item.productId, "product_name" to item.productName,
            "quantity" to item.qty, "purchase_price" to item.price)
    }

    private fun completeReceiving(r: Req): Any {
        val rec = receiving(r)
        r.body
        if (rec.completed) throw ApiError(409, "Приход ${rec.invoice} уже проведён")
        if (rec.items.isEmpty()) throw ApiError(400, "В приходе нет товаров")
        applyReceiving(rec)
        return mapOf("id" to rec.id, "status" to "completed", "message" to "Приход ${rec.invoice} проведён, остатки обновлены")
    }

    // ─────────────────────────────── suppliers, employees, notes ───────────────────────────────

    private fun createSupplier(r: Req): Any {
        val name = r.body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw ApiError(400, "Укажите название поставщика")
        val s = Supp(data.newId("supp"), name, r.body.str("phone")?.trim())
        data.suppliers += s
        return supplierJson(s)
    }

    private fun createEmployee(r: Req): Any {
        val username = r.body.str("username")?.trim().orEmpty()
        val password = r.body.str("password").orEmpty()
        if (username.isEmpty() || password.isBlank()) throw ApiError(400, "Укажите логин и пароль")
        val role = r.body.str("role")?.trim()?.lowercase().orEmpty()
        if (role !in ROLES) throw ApiError(400, "Неизвестная роль: «$role»")
        if (data.employees.any { !it.deleted && it.username.equals(username, ignoreCase = true) }) throw ApiError(409, "Логин «$username» уже занят")
        val e = Emp(data.newId("emp"), username, password, r.body.str("full_name")?.trim(), role, r.body.str("phone")?.trim(), nowTs())
        data.employees += e
        return employeeJson(e)
    }

    private fun deleteEmployee(r: Req): Any {
        val e = data.emp(r.id)?.takeIf { !it.deleted } ?: throw ApiError(404, "Сотрудник не найден")
        e.deleted = true
        data.tokens.values.removeIf { it == e.id }
        return mapOf("ok" to true)
    }

    private fun noteText(r: Req): Pair<String, String> {
        val title = r.body.str("title")?.trim().orEmpty()
        val content = r.body.str("content").orEmpty()
        if (title.isEmpty() && content.isBlank()) throw ApiError(400, "Заметка пуста: укажите заголовок или текст")
        return title to content
    }

    private fun createNote(r: Req): Any {
        val (title, content) = noteText(r)
        val n = Note(data.newId("note"), title, content, nowTs(), null)
        data.notes += n
        return noteJson(n)
    }

    private fun updateNote(r: Req): Any {
        val n = data.notes.firstOrNull { it.id == r.id } ?: throw ApiError(404, "Заметка не найдена")
        val (title, content) = noteText(r)
        n.title = title; n.content = content; n.updatedAt = nowTs()
        return noteJson(n)
    }
}

/** Runs the stand-in alone: port from args[0] (default 8080), bound to 127.0.0.1; blocks until killed. */
fun main(args: Array<String>) {
    val server = ShopServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Shop server stand-in on http://127.0.0.1:${server.port}/")
    System.out.flush()
    CountDownLatch(1).await()
}
