package common.feature.main.countdown.bean

/**
 * One countdown event; id 0 marks an event not saved yet.
 */
class CountdownBean(
    var id: Int = 0,
    var title: String = "",
    var year: Int = 0,
    var month: Int = 0,
    var day: Int = 0,
    var incident: String = "事件"
)
