/* The data analysis view of a report session: loads sheet pn of the session into the content box. */
var FR_PAGE = {
    sessionID: null,
    pn: 1,
    load: function (pn) {
        if (pn < 1) {
            return;
        }
        var xhr = new XMLHttpRequest();
        xhr.open('GET', '?op=fr_view&cmd=view_content&sessionID=' + FR_PAGE.sessionID + '&reportIndex=' + (pn - 1));
        xhr.onload = function () {
            FR_PAGE.pn = pn;
            document.getElementById('fr-page-content').innerHTML = xhr.responseText;
        };
        xhr.send();
    }
};
