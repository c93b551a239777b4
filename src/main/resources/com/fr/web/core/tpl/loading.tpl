<div class="fr-report" data-rtype="${rtype}">
<div class="fr-page-navi"><a href="javascript:FR_PAGE.load(FR_PAGE.pn - 1)">&lt;</a> <a href="javascript:FR_PAGE.load(FR_PAGE.pn + 1)">&gt;</a></div>
<div id="fr-page-content">Loading...</div>
</div>
<script type="text/javascript">
var FR_SHEETS = ${sheets};
${rtype_js}
</script>
