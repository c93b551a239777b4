/* The page of a report session: loads page pn of the session into the content box. */
var FR_PAGE = {
    sessionID: null,
    pn: 1,
    load: function (pn) {
        if (pn < 1) {
            return;
        }
        var xhr = new XMLHttpRequest();
        xhr.open('GET', '?op=fr_page&cmd=page_content&sessionID=' + FR_PAGE.sessionID + '&pn=' + pn);
        xhr.onload = function () {
            FR_PAGE.pn = pn;
            document.getElementById('fr-page-content').innerHTML = xhr.responseText;
        };
        xhr.send();
    }
};
