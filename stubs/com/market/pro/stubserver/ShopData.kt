// Stand-in for the shop's REST server, which cannot be had here: its in-memory data, seeded relative to today
// (deterministic java.util.Random), and the records the handlers in ShopServer.kt compute their answers from.
package com.market.pro.stubserver

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Random

/**
 * Builds an in-memory shop dataset of employees, products, suppliers, customers, thirty days of
 * sales, debt payments, returns, expenses and notes, with every date placed relative to the
 * construction time. Past days draw from one fixed-seed java.util.Random, and today's sales draw
 * from a second fixed-seed Random, so how many sales today gets does not shift the draws for the
 * rest. The records hold only raw figures. Line, Sale and Ret work out totals, profit, unpaid
 * amount and status each time they are read, rounding money to two decimals through r2. Ids come
 * from per-kind counters in newId, each starting at 1.
 */
internal val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
internal val HOUR_MIN: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
internal fun LocalDateTime.fmt(): String = format(DATE_TIME)
internal fun r2(x: Double): Double = Math.round(x * 100) / 100.0

internal val ROLES = listOf("owner", "admin", "manager", "cashier", "storekeeper", "consultant", "accountant")

internal class Emp(
    val id: Int, val username: String, val password: String, val fullName: String?, val role: String,
    val phone: String?, val createdAt: LocalDateTime, var deleted: Boolean = false,
) {
    val name: String get() = fullName?.takeIf { it.isNotBlank() } ?: username
}

internal class Prod(
    val id: Int, val name: String, val sellingPrice: Double, var purchasePrice: Double, val wholesalePrice: Double,
    var stock: Double, val minStock: Double, val category: String, val unit: String, val barcode: String?,
    val sku: String, val active: Boolean = true,
)

internal class Supp(val id: Int, val name: String, val phone: String?)
internal class Customer(val id: Int, val name: String, val phone: String)

internal class Line(
    val productId: Int, val productName: String, val qty: Double, val price: Double,
    val purchasePrice: Double, val discount: Double,
) {
    val total: Double get() = r2(qty * price - discount)
    val profit: Double get() = (price - purchasePrice) * qty - discount
}

internal class Sale(
    val id: Int, val at: LocalDateTime, val employeeId: Int, val method: String, val items: List<Line>,
    val discount: Double, val paid: Double, val customer: Customer?, val method2: String? = null,
    val amount2: Double = 0.0, val bonusUsed: Double = 0.0, val bonusEarned: Double = 0.0,
) {
    val total: Double get() = r2(items.sumOf { it.total } - discount)
    val profit: Double get() = items.sumOf { it.profit } - discount
    val unpaid: Double get() = maxOf(0.0, r2(total - paid))
    val status: String get() = if (unpaid > 0.0) "debt" else "completed"
}

internal class DebtPayment(val customer: Customer, val amount: Double, val at: LocalDateTime)
internal class RetLine(val productId: Int, val productName: String, val qty: Double, val price: Double)

internal class Ret(
    val id: Int, val sale: Sale, val reason: String, val method: String, val items: List<RetLine>,
    val at: LocalDateTime, val employeeId: Int,
) {
    val total: Double get() = r2(items.sumOf { it.qty * it.price })
}

internal class Expense(
    val id: Int, val category: String, val amount: Double, val description: String?,
    val employeeName: String?, val at: LocalDateTime,
)

internal class Note(val id: Int, var title: String, var content: String, val createdAt: LocalDateTime, var updatedAt: LocalDateTime?)
internal class RecItem(val id: Int, val productId: Int, val productName: String, val unit: String?, val qty: Double, val price: Double)

internal class Receiving(val id: Int, val supplierId: Int?, val notes: String?, val createdAt: LocalDateTime) {
    val items = mutableListOf<RecItem>()
    var completed = false
    val invoice: String get() = "ПР-%06d".format(id)
}

/** All the stand-in's state; every access goes through ShopServer's single lock. */
internal class ShopData(private val now: LocalDateTime = LocalDateTime.now().withNano(0)) {
    val employees = mutableListOf<Emp>()
    val products = mutableListOf<Prod>()
    val suppliers = mutableListOf<Supp>()
    val customers = mutableListOf<Customer>()
    val sales = mutableListOf<Sale>()
    val payments = mutableListOf<DebtPayment>()
    val returns = mutableListOf<Ret>()
    val expenses = mutableListOf<Expense>()
    val notes = mutableListOf<Note>()
    val receivings = mutableListOf<Receiving>()
    val tokens = HashMap<String, Int>()
    private val seq = HashMap<String, Int>()

    fun newId(kind: String): Int = seq.merge(kind, 1, Int::plus)!!
    fun emp(id: Int): Emp? = employees.firstOrNull { it.id == id }
    fun empName(id: Int): String? = emp(id)?.name
    fun product(id: Int): Prod? = products.firstOrNull { it.id == id }

    init {
        val today = now.toLocalDate()
        val rnd = Random(20240601L)
        listOf(
            arrayOf("owner", "owner123", "Алишер Каримов", "owner", "+992 90 100 10 01"),
            arrayOf("admin", "admin123", "Фаридун Рахимов", "admin", "+992 90 100 10 02"),
            arrayOf("manager", "manager123", "Дилноза Юсупова", "manager", "+992 90 100 10 03"),
            arrayOf("cashier", "cashier123", "Мадина Саидова", "cashier", "+992 90 100 10 04"),
            arrayOf("cashier2", "cashier123", "Рустам Назаров", "cashier", "+992 90 100 10 05"),
            arrayOf("storekeeper", "store123", "Бахтиёр Шарипов", "storekeeper", "+992 90 100 10 06"),
            arrayOf("consultant", "consult123", "Нигина Холова", "consultant", "+992 90 100 10 07"),
            arrayOf("accountant", "acc123", "Зарина Азимова", "accountant", "+992 90 100 10 08"),
        ).forEachIndexed { i, a ->
            employees += Emp(newId("emp"), a[0], a[1], a[2], a[3], a[4], today.minusDays(180L - i * 10).atTime(9, 0))
        }
        fun p(name: String, sell: Double, buy: Double, whole: Double, stock: Double, min: Double, cat: String, unit: String, barcode: String?, sku: String) {
            products += Prod(newId("prod"), name, sell, buy, whole, stock, min, cat, unit, barcode, sku)
        }
        p("Рис «Девзира»", 18.0, 14.0, 16.0, 120.0, 20.0, "Крупы", "кг", "4600000000011", "RIS-001")
        p("Масло подсолнечное 1 л", 22.0, 17.0, 20.0, 8.0, 10.0, "Масла", "шт", "4600000000028", "OIL-002")
        p("Сахар-песок", 12.0, 9.5, 11.0, 0.0, 25.0, "Бакалея", "кг", "4600000000035", "SUG-003")
        p("Мука высший сорт", 8.0, 6.0, 7.0, 200.0, 50.0, "Бакалея", "кг", "4600000000042", "FLR-004")
        p("Чай зелёный «Ахмад»", 35.0, 26.0, 31.0, 3.0, 5.0, "Напитки", "шт", null, "TEA-005")
        p("Молоко 3,2%", 12.0, 9.0, 10.5, 0.0, 10.0, "Молочные продукты", "л", "4600000000066", "MLK-006")
        p("Яйца куриные (10 шт)", 16.0, 12.0, 14.0, 45.0, 10.0, "Молочные продукты", "шт", "4600000000073", "EGG-007")
        p("Макароны «Макфа»", 11.0, 8.0, 9.5, 60.0, 15.0, "Бакалея", "шт", null, "PST-008")
        p("Сыр «Российский»", 95.0, 72.0, 85.0, 6.5, 3.0, "Молочные продукты", "кг", "4600000000097", "CHS-009")
        p("Минеральная вода 1,5 л", 6.0, 4.0, 5.0, 150.0, 30.0, "Напитки", "шт", "4600000000103", "WTR-010")
        p("Шоколад «Алёнка»", 14.0, 10.0, 12.0, 2.0, 10.0, "Сладости", "шт", "4600000000110", "CHC-011")
        p("Мыло хозяйственное", 7.0, 4.5, 6.0, 80.0, 20.0, "Бытовая химия", "шт", null, "SOP-012")
        listOf("ООО «Сомон Трейд»" to "+992 37 221 11 11", "ИП Рахмонов" to "+992 93 555 22 33", "ООО «Душанбе Продукт»" to "+992 44 600 70 80")
            .forEach { (n, ph) -> suppliers += Supp(newId("supp"), n, ph) }
        listOf("Фирӯз Давлатов" to "+992 93 111 22 33", "Гулноза Мирзоева" to "+992 92 444 55 66",
            "Саидҷон Қодиров" to "+992 98 777 88 99", "Манижа Исмоилова" to "+992 91 222 33 44")
            .forEach { (n, ph) -> customers += Customer(newId("cust"), n, ph) }

        for (off in 29 downTo 0) {
            val day = today.minusDays(off.toLong())
            // today's sales take their own Random, so that the rest of the seed does not depend on the hour
            val r = if (off == 0) Random(7L) else rnd
            val times = if (off == 0) todayTimes(3 + r.nextInt(3) + todaySpanSeconds() / 7200, r)
            else List(4 + r.nextInt(5)) { pastTime(day, r) }.sorted()
            times.forEachIndexed { i, t -> sales += makeSale(t, r, forceCredit = off == 0 && i == 1) }
        }

        var first = true
        for (c in customers) {
            val own = sales.filter { it.customer === c && it.unpaid > 0 }
            if (own.isEmpty()) continue
            val at = if (first) todayTimes(1, rnd)[0]
            else own.first().at.toLocalDate().plusDays(1L + rnd.nextInt(3)).atTime(10 + rnd.nextInt(8), rnd.nextInt(60))
            if (!at.toLocalDate().isBefore(today) && !first) continue
            val owed = own.filter { !it.at.isAfter(at) }.sumOf { it.unpaid }
            val amount = Math.floor(owed * 0.4 / 10) * 10
            if (amount > 0) { payments += DebtPayment(c, amount, at); first = false }
        }

        val reasons = listOf("Брак", "Истёк срок годности", "Покупатель передумал", "Повреждённая упаковка")
        val returned = HashSet<Int>()
        fun addReturn(sale: Sale, at: LocalDateTime) {
            if (!returned.add(sale.id)) return
            val l = sale.items[0]
            val q = minOf(l.qty, if (l.qty % 1.0 == 0.0) 1.0 else 0.5)
            returns += Ret(newId("ret"), sale, reasons[rnd.nextInt(reasons.size)], if (rnd.nextInt(3) == 0) "card" else "cash",
                listOf(RetLine(l.productId, l.productName, q, l.price)), at, sale.employeeId)
        }
        repeat(30) {
            if (returns.size >= 5) return@repeat
            val off = 3 + rnd.nextInt(24)
            val daySales = sales.filter { it.at.toLocalDate() == today.minusDays(off.toLong()) }
            if (daySales.isNotEmpty()) addReturn(daySales[rnd.nextInt(daySales.size)], pastTime(today.minusDays(off - 1L - rnd.nextInt(2)), rnd))
        }
        sales.lastOrNull { it.at.toLocalDate().isBefore(today) }?.let { addReturn(it, todayTimes(1, rnd)[0]) }
        returns.sortBy { it.at }

        fun ex(off: Long, cat: String, amount: Double, desc: String, empId: Int, at: LocalDateTime? = null) {
            expenses += Expense(newId("exp"), cat, amount, desc, empName(empId), at ?: pastTime(today.minusDays(off), rnd))
        }
        ex(28, "Аренда", 3000.0, "Аренда помещения за месяц", 1)
        ex(25, "Зарплата", 2500.0, "Аванс сотрудникам", 8)
        ex(20, "Коммунальные", 450.0, "Электричество и вода", 8)
        ex(15, "Реклама", 300.0, "Реклама в Instagram", 3)
        ex(10, "Зарплата", 4200.0, "Зарплата за месяц", 8)
        ex(5, "Коммунальные", 120.0, "Вывоз мусора", 8)
        ex(3, "Реклама", 150.0, "Печать листовок", 3)
        for (off in 27L downTo 1L step 4) ex(off, "Транспорт", 50.0 + 10 * rnd.nextInt(11), "Доставка товара", 3)
        ex(0, "Транспорт", 80.0, "Такси для доставки товара", 3, todayTimes(1, rnd)[0])
        expenses.sortBy { it.at }

        notes += Note(newId("note"), "Заказать сахар", "Сахар закончился — позвонить в «Сомон Трейд», взять 10 мешков.", today.minusDays(6).atTime(9, 15), null)
        notes += Note(newId("note"), "Инвентаризация", "В субботу пересчитать молочные продукты и напитки.", today.minusDays(3).atTime(18, 40), today.minusDays(2).atTime(10, 5))
        notes += Note(newId("note"), "Долги", "Напомнить Фирӯзу Давлатову о долге.", today.minusDays(1).atTime(12, 30), null)
    }

    private fun pastTime(day: LocalDate, rnd: Random): LocalDateTime = day.atTime(8 + rnd.nextInt(13), rnd.nextInt(60), rnd.nextInt(60))

    /** Times today not later than now: in hours before the current one (from 08:00 when it is late enough). */
    private val todayStart: LocalDateTime get() = now.toLocalDate().atStartOfDay().plusHours(if (now.hour >= 10) 8L else 0L)
    private fun todaySpanSeconds(): Int =
        Duration.between(todayStart, if (now.hour >= 1) now.withMinute(0).withSecond(0) else now).seconds.toInt()

    private fun todayTimes(n: Int, rnd: Random): List<LocalDateTime> {
        val span = todaySpanSeconds()
        return List(n) { val f = rnd.nextDouble(); todayStart.plusSeconds((f * span).toLong()) }.sorted()
    }

    private fun makeSale(at: LocalDateTime, rnd: Random, forceCredit: Boolean): Sale {
        val emp = listOf(4, 5, 3)[rnd.nextInt(3)]
        val lines = products.shuffled(rnd).take(1 + rnd.nextInt(3)).map { p ->
            val q = if (p.unit == "кг") (1 + rnd.nextInt(4)) * 0.5 else (1 + rnd.nextInt(3)).toDouble()
            val d = if (rnd.nextInt(10) == 0) Math.round(q * p.sellingPrice * 0.05).toDouble() else 0.0
            Line(p.id, p.name, q, p.sellingPrice, p.purchasePrice, d)
        }
        val gross = r2(lines.sumOf { it.total })
        val discount = if (rnd.nextInt(8) == 0 && gross > 30) 5.0 else 0.0
        val total = r2(gross - discount)
        val credit = forceCredit || rnd.nextInt(7) == 0
        val customer = if (credit) customers[rnd.nextInt(customers.size)] else null
        val paid = if (credit) Math.floor(total * listOf(0.0, 0.3, 0.5)[rnd.nextInt(3)]) else total
        val split = !credit && rnd.nextInt(10) == 0
        val method = if (rnd.nextInt(3) == 0) "card" else "cash"
        return Sale(
            newId("sale"), at, emp, if (split) "cash" else method, lines, discount, paid, customer,
            method2 = if (split) "card" else null, amount2 = if (split) Math.floor(total * 0.4) else 0.0,
            bonusUsed = if (split && total > 50) 5.0 else 0.0,
            bonusEarned = if (customer != null) r2(total * 0.01) else 0.0,
        )
    }
}
