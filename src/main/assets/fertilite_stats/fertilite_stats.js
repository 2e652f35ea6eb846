/*
 * Draws fertilite_stats_data ({mesures: [{date, nb_truies_inseminees, nb_truies_pleines, taux}]})
 * into #stats_container: a chart of the rate over time or a table of the measures, for the chosen
 * period. The mail button asks the app (its "Fertilite" JavaScript interface) for these stats by
 * mail.
 */
var periodes = [["3", "3 derniers mois"], ["6", "6 derniers mois"], ["12", "12 derniers mois"], ["tout", "Tout"]];
var modes = [["graphique", "Graphique"], ["tableau", "Tableau"]];

function options(id, values, selected) {
    var select = $("<select>").attr("id", id);
    $.each(values, function (i, v) {
        select.append($("<option>").val(v[0]).text(v[1]).prop("selected", v[0] === selected));
    });
    return select;
}

// The measures of the chosen period, oldest first.
function mesuresDeLaPeriode(periode) {
    var mesures = (fertilite_stats_data && fertilite_stats_data.mesures) || [];
    if (periode === "tout")
        return mesures;
    var debut = new Date();
    debut.setMonth(debut.getMonth() - parseInt(periode, 10));
    return $.grep(mesures, function (m) {
        return new Date(m.date) >= debut;
    });
}

function dessiner() {
    var periode = $("#periode").val();
    var mode = $("#display_mode").val();
    var mesures = mesuresDeLaPeriode(periode);
    $("#stats_vide").toggle(mesures.length === 0);
    $("#stats_chart").toggle(mode === "graphique" && mesures.length > 0);
    $("#stats_table_box").toggle(mode === "tableau" && mesures.length > 0);
    if (mesures.length === 0)
        return;
    if (mode === "graphique") {
        $("#stats_chart").highcharts({
            title: {text: "Taux de fertilit\u00e9"},
            credits: {enabled: false},
            xAxis: {type: "datetime"},
            yAxis: {title: {text: "Taux (%)"}, max: 100},
            series: [{
                name: "Taux",
                data: $.map(mesures, function (m) {
                    return [[new Date(m.date).getTime(), m.taux]];
                })
            }]
        });
    } else {
        $("#stats_table").dataTable({
            bDestroy: true,
            bPaginate: false,
            bFilter: false,
            bInfo: false,
            aaSorting: [[0, "desc"]],
            aoColumns: [{sTitle: "Date"}, {sTitle: "Truies ins\u00e9min\u00e9es"}, {sTitle: "Truies pleines"}, {sTitle: "Taux"}],
            aaData: $.map(mesures, function (m) {
                return [[m.date, m.nb_truies_inseminees, m.nb_truies_pleines, m.taux.toFixed(2) + "%"]];
            })
        });
    }
}

$(function () {
    var container = $("#stats_container");
    container.append($("<div>").addClass("stats_choix")
        .append(options("periode", periodes, "12"))
        .append(options("display_mode", modes, "graphique")));
    container.append($("<p>").attr("id", "stats_vide").text("Aucune mesure pour cette p\u00e9riode"));
    container.append($("<div>").attr("id", "stats_chart"));
    container.append($("<div>").attr("id", "stats_table_box").append($("<table>").attr("id", "stats_table")));
    container.append($("<button>").attr("id", "envoi_mail").text("Recevoir ces statistiques par mail").click(function () {
        if (window.Fertilite)
            Fertilite.envoiMail($("#periode").val(), $("#display_mode").val());
    }));
    $("#periode, #display_mode").change(dessiner);
    dessiner();
});
