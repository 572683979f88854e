package tracker

/** Where an order started, as the pay page reports it. */
enum class OrderEntrance(val value: String) {
    NEW_PEOPLE_PROCESS("new_people_process")
}
