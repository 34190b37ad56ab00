// Loads each article image (img.lazy, its URL in data-original) as it scrolls into view.
$(function () {
    $("img.lazy").lazyload();
});
