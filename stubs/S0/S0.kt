// Stand-in for the data-transport library's unit of work that runs against the event store.
package S0

interface b_2 {
    fun c(): Any?
}
